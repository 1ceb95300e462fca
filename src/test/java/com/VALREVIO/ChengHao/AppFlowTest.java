/*
 * Robolectric flow tests over the app's screens against simulated diffusers: navigation from home,
 * switching to Arabic, the scan list, and checking and changing the password. Each test drives the
 * UI through AppTestBase's steps. It then checks the front screen, the saved preferences, the
 * latest toast and the frames the diffuser received.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.VALREVIO.ChengHao.BlueVersion.Activity.ChangePasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.CheckPasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.DeviceActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.LanguageActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MyDeviceActivity;
import com.VALREVIO.ChengHao.BlueVersion.Adapter.DeviceAdapter;
import com.VALREVIO.ChengHao.CustomView.EditView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import diffuser.Diffuser;

public class AppFlowTest extends AppTestBase {

    @Test
    public void homeOpensTheDeviceListAndTheLanguageScreen() {
        MainActivity home = host.launch(MainActivity.class);
        assertEquals("Devices", ((Button) home.findViewById(R.id.button_device)).getText().toString());
        click(R.id.button_device);
        assertTrue(host.front() instanceof DeviceActivity);
        // Back from the device list has to bring home to the front again once queued work has run.
        host.front().onBackPressed();
        host.run(20);
        assertTrue(host.front() instanceof MainActivity);
        click(R.id.button_language);
        assertTrue(host.front() instanceof LanguageActivity);
    }

    @Test
    public void choosingArabicRestartsHomeInArabic() {
        host.launch(MainActivity.class);
        click(R.id.button_language);
        // Row 1 of the language list is Arabic; choosing it saves "ar" under "language" in the
        // appData preferences and brings home back in Arabic.
        tapRow(R.id.list_view_language, 1);
        assertEquals("ar", RuntimeEnvironment.getApplication().getSharedPreferences("appData", Context.MODE_PRIVATE)
                .getString("language", ""));
        MainActivity home = host.front(MainActivity.class);
        assertEquals("الأجهزة", ((Button) home.findViewById(R.id.button_device)).getText().toString());
        click(R.id.button_device);
        // The title bar's back arrow points the other way.
        ViewGroup back = (ViewGroup) titleBar().getChildAt(0);
        assertEquals(180f, back.getChildAt(0).getRotation(), 0);
    }

    @Test
    public void findsEachDiffuserOnceAndRefreshRescans() {
        Diffuser byMakerData = new Diffuser("C0:00:00:00:00:01", "Diffuser", true, false);
        Diffuser byName = new Diffuser("C0:00:00:00:00:02", "SE_Bedroom", false, false);
        Diffuser other = new Diffuser("C0:00:00:00:00:03", "Speaker", false, false);
        openDeviceList();
        byMakerData.advertise();
        byName.advertise();
        byMakerData.advertise();
        other.advertise();
        // The first diffuser advertises twice but must be listed once, "SE_Bedroom" is listed as
        // "Bedroom", and "Speaker" is left out, so two rows remain.
        DeviceAdapter adapter = (DeviceAdapter) ((ListView) host.front().findViewById(R.id.list_view_device)).getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Bedroom", adapter.dataSourceList.get(1).name);

        // The title bar's right button refreshes: it empties the list, shows the empty text and
        // scans again, so the next advertisement is listed anew.
        clickTitleRight();
        assertEquals(0, adapter.getCount());
        assertEquals(View.VISIBLE, host.front().findViewById(R.id.text_empty).getVisibility());
        byName.advertise();
        assertEquals(1, adapter.getCount());
        // Tapping a found diffuser asks for its password before anything else.
        tapRow(R.id.list_view_device, 0);
        assertTrue(host.front() instanceof CheckPasswordActivity);
    }

    @Test
    public void rightPasswordOpensTheDeviceAndIsRemembered() {
        Diffuser diffuser = new Diffuser("C0:00:00:00:00:01", "Diffuser", true, false);
        // login types the diffuser's own password, 1234 as the stored value shows, with "remember"
        // ticked, so it lands in the appData preferences.
        login(diffuser);
        assertEquals("1234", RuntimeEnvironment.getApplication().getSharedPreferences("appData", Context.MODE_PRIVATE)
                .getString("password", null));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysUntilTheRightOne() {
        Diffuser diffuser = new Diffuser("C0:00:00:00:00:01", "Diffuser", true, true);
        enterPassword(diffuser, "9999");
        assertTrue(host.front() instanceof CheckPasswordActivity);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        ((EditView) host.front().findViewById(R.id.edit_view_password)).setText("12");
        click(R.id.button_ok);
        // A two-digit entry sends nothing: the single 0x8F frame is the one from the 9999 attempt.
        assertEquals(1, diffuser.frames(0x8F).size());
        // Away from the app and back, the right password still opens the device.
        host.leaveAndReturn();
        ((EditView) host.front().findViewById(R.id.edit_view_password)).setText("1234");
        click(R.id.button_ok);
        // Gives the password exchange time to finish before checking that the device screen
        // opened.
        host.run(1000);
        assertTrue(host.front() instanceof MyDeviceActivity);
    }

    @Test
    public void changedPasswordIsSentAndTheEchoDropsTheLink() {
        Diffuser diffuser = new Diffuser("C0:00:00:00:00:01", "Diffuser", true, true);
        login(diffuser);
        click(R.id.button_change_password);
        ChangePasswordActivity screen = host.front(ChangePasswordActivity.class);
        ((EditView) screen.findViewById(R.id.edit_view_new_password)).setText("5678");
        ((EditView) screen.findViewById(R.id.edit_view_confirm_password)).setText("5679");
        // A confirmation that differs from the new password is turned away with a toast.
        click(R.id.button_ok);
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        ((EditView) screen.findViewById(R.id.edit_view_confirm_password)).setText("5678");
        click(R.id.button_ok);
        // Bytes 1 to 8 of the first 0x0F frame must be the new password followed by the text AA01,
        // all as ASCII.
        assertArrayEquals("5678AA01".getBytes(), java.util.Arrays.copyOfRange(diffuser.frames(0x0F).get(0), 1, 9));
        assertEquals("5678", diffuser.password);
        // Once the diffuser echoes the change the link drops, which puts the device list in front
        // again.
        assertTrue(host.front() instanceof DeviceActivity);
    }
}
