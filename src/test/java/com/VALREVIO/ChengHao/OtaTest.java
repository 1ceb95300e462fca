/*
 * Tests the firmware update screen against the simulated diffuser. Each test logs in to a
 * diffuser, opens OtaActivity from the first row of the device list, and for most tests presses
 * Start and confirms the dialog. The tests then check the status text, the start button text, the
 * progress text, or the bytes the diffuser received. FirmwareServer.online is static and shared,
 * so a test that sets it must leave it reset.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.BlueVersion.Activity.OtaActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import diffuser.Diffuser;
import diffuser.FirmwareServer;

public class OtaTest extends AppTestBase {

    @After
    public void serverBack() {
        // aMissingFileShowsDownloadFailed sets this static to false, and without this reset the
        // value would carry over into every later test in the same JVM.
        FirmwareServer.online = true;
    }

    private OtaActivity openUpdate(Diffuser diffuser) {
        FirmwareServer.install();
        login(diffuser);
        // The entry shows because the diffuser says it is an AF300.
        ListView list = host.front().findViewById(R.id.list_view_time);
        // Row 0 is built straight from the adapter, so its ota_btn can be clicked without waiting
        // for the list to lay out its children.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ota_btn).performClick();
        host.run(50);
        return host.front(OtaActivity.class);
    }

    private void confirmUpdate() {
        click(R.id.button_start);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(2500);
    }

    private OtaActivity startUpdate(Diffuser diffuser) {
        OtaActivity ota = openUpdate(diffuser);
        confirmUpdate();
        return ota;
    }

    @Test
    public void downloadsReconnectsAndSendsTheWholeImage() {
        Diffuser diffuser = new Diffuser("C0:00:00:00:00:01", "Diffuser", true, true);
        OtaActivity ota = startUpdate(diffuser);
        assertEquals("OTA completed", ((TextView) ota.findViewById(R.id.text_status)).getText().toString());
        assertEquals("100%", ((TextView) ((android.view.ViewGroup) ota.findViewById(R.id.ota_progress)).getChildAt(0)).getText().toString());
        // Diffuser.image holds only the bytes written after the 0xE1 start frame, up to the size
        // that frame gave, so an exact match shows the whole image arrived once.
        assertArrayEquals(FirmwareServer.IMAGE, diffuser.image.toByteArray());
    }

    @Test
    public void aMissingFileShowsDownloadFailed() {
        FirmwareServer.online = false;
        OtaActivity ota = startUpdate(new Diffuser("C0:00:00:00:00:01", "Diffuser", true, true));
        assertEquals("Download failed", ((Button) ota.findViewById(R.id.button_start)).getText().toString());
    }

    @Test
    public void aFailedReconnectStartsNoUpdate() {
        Diffuser diffuser = new Diffuser("C0:00:00:00:00:01", "Diffuser", true, true);
        OtaActivity ota = openUpdate(diffuser);
        // This is set only after openUpdate, so the login link still succeeds. Only the new link
        // opened after confirming is refused, which Diffuser.accept does by reporting a disconnect
        // with status 133.
        diffuser.refusesLinks = true;
        confirmUpdate();
        assertEquals("Bluetooth disconnected, reconnecting…", ((TextView) ota.findViewById(R.id.text_status)).getText().toString());
        assertEquals("Start OTA", ((Button) ota.findViewById(R.id.button_start)).getText().toString());
    }
}
