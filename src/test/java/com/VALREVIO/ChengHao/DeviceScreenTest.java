/*
 * Robolectric tests of the device screen after login: the timer list and its header, timer
 * editing, the name and note, the power, lamp and fan switches, and the oil panel. Each test
 * builds a Diffuser whose timers are given as slot, start hour, stop hour, weekday bits and grade.
 * It then logs in and acts through the header or a row. Last, it checks the diffuser's stored
 * frames and fields or the text the screen shows.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.VALREVIO.ChengHao.BlueVersion.Activity.MyDeviceActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.SetWorkActivity;
import com.VALREVIO.ChengHao.BlueVersion.Adapter.TimeAdapter;
import com.VALREVIO.ChengHao.BlueVersion.Dialog.CalibrateDialog;
import com.VALREVIO.ChengHao.BlueVersion.Dialog.EditDialog;
import com.VALREVIO.ChengHao.BlueVersion.Dialog.FanDialog;
import com.VALREVIO.ChengHao.CustomView.AmountView;
import com.VALREVIO.ChengHao.CustomView.EditView;
import com.VALREVIO.ChengHao.CustomView.WeekView;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Other.HexConver;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import diffuser.Diffuser;

public class DeviceScreenTest extends AppTestBase {

    private ListView list() {
        return host.front().findViewById(R.id.list_view_time);
    }

    private TimeAdapter timers() {
        // The list wraps the timer adapter to carry its header, so the timer adapter is unwrapped
        // to read its rows.
        return (TimeAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    private View header() {
        // Position 0 of the wrapped adapter is the header; a fresh view is built on each call, so
        // it shows the current state.
        return list().getAdapter().getView(0, null, list());
    }

    private View row(int i) {
        // Rows are counted without the header: row(0) is the first timer.
        return timers().getView(i, null, list());
    }

    private String text(int id) {
        View view = header().findViewById(id);
        // Header fields are either EditView or AmountView, both read through getText.
        return view instanceof EditView ? ((EditView) view).getText() : ((AmountView) view).getText();
    }

    @Test
    public void showsTheTimersAndTheName() {
        Diffuser diffuser = new Diffuser("C0:00:00:00:00:01", "SA_Hall", true, false).timer(1, 8, 20, 0b1111111, 3).timer(3, 9, 10, 1, 1);
        diffuser.custom = true;
        login(diffuser);
        // The timer chain: each reply asks for the next, the type between 1 and 2, the custom
        // ranges after 5.
        StringBuilder asked = new StringBuilder();
        for (byte[] frame : diffuser.received) {
            if (frame[0] == (byte) 0x83 || frame[0] == (byte) 0x89 || frame[0] == (byte) 0x84) {
                asked.append(HexConver.bytesToString(frame)).append(' ');
            }
        }
        assertEquals("8301 89 8302 8303 8304 8305 84 ", asked.toString());
        // The custom ranges come from frame 0x84, whose bytes 3 and 4 form the big-endian pair
        // stored as customOnMax, 0x01 0x2C giving 300.
        assertEquals(300, DeviceInfoModel.getInstance().customOnMax);
        assertEquals(2, timers().getCount());
        // Slots 1 and 3 are listed and keep their own numbers, so the second row is slot 3.
        assertEquals(3, timers().dataSourceList.get(1).index);
        assertEquals("08:00 - 20:00", timers().dataSourceList.get(0).getTimeString());
        // The "SA_" prefix of the advertised name is kept off the name shown.
        assertEquals("Hall", text(R.id.edit_view_device_name));
        // A 2.0 diffuser has no power or light switch: nothing of their row stays on screen.
        ViewGroup switches = (ViewGroup) header().findViewById(R.id.button_power).getParent();
        for (int i = 0; i < switches.getChildCount(); i++) {
            assertEquals(View.GONE, switches.getChildAt(i).getVisibility());
        }
    }

    @Test
    public void addsATimerAndChecksItsTimesAndDays() {
        Diffuser diffuser = new Diffuser("C0:00:00:00:00:01", "Diffuser", true, false).timer(1, 8, 20, 1, 2);
        login(diffuser);
        header().findViewById(R.id.button_add_time).performClick();
        host.run(50);
        SetWorkActivity edit = host.front(SetWorkActivity.class);
        // Saving before any time is set is refused with a toast.
        clickTitleRight();
        assertEquals("Set a start or stop time", ShadowToast.getTextOfLatestToast());
        ((TimePicker) edit.findViewById(R.id.time_picker_start)).setHour(7);
        ((TimePicker) edit.findViewById(R.id.time_picker_stop)).setHour(9);
        clickTitleRight();
        assertEquals("Choose at least one day", ShadowToast.getTextOfLatestToast());
        ((WeekView) edit.findViewById(R.id.week_view)).textViewList.get(6).performClick();
        // The seventh day view, tapped above, sets the lowest weekday bit, as the frame checked
        // below shows.
        edit.findViewById(R.id.button_add).performClick();
        clickTitleRight();
        assertTrue(host.front() instanceof MyDeviceActivity);
        // Slot 2, switched on, 07:00 - 09:00, the lowest weekday bit, grade 2.
        assertArrayEquals(new byte[]{(byte) 0x83, 0x12, 7, 0, 9, 0, 1, 2}, java.util.Arrays.copyOf(diffuser.timers[1], 8));
        assertEquals(2, timers().getCount());

        // Fills slots 3 to 5 on the diffuser only; the screen sees them after leaving and logging
        // in again.
        for (int i = 3; i <= 5; i++) {
            diffuser.timer(i, 1, 2, 1, 1);
        }
        host.front().finish();
        host.run(50);
        login(diffuser);
        assertEquals(5, timers().getCount());
        header().findViewById(R.id.button_add_time).performClick();
        host.run(50);
        // With five timers, the add button refuses a sixth.
        assertEquals("At most 5 timers", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchesOffChangesDaysAndDeletesATimer() {
        Diffuser diffuser = new Diffuser("C0:00:00:00:00:01", "Diffuser", true, false).timer(1, 8, 20, 1, 2).timer(2, 9, 10, 1, 1);
        login(diffuser);
        // Switching slot 1 off leaves 0x01 in byte 1 of its stored frame.
        row(0).findViewById(R.id.button_on_off).performClick();
        assertEquals(0x01, diffuser.timers[0][1]);
        ((WeekView) row(1).findViewById(R.id.week_view)).textViewList.get(0).performClick();
        // The first day view of slot 2 adds a bit to its weekday byte: 1 becomes 0b11.
        assertEquals(0b11, diffuser.timers[1][6]);

        // Edit mode shows the rows' delete buttons.
        header().findViewById(R.id.text_edit).performClick();
        row(0).findViewById(R.id.button_sub_time).performClick();
        host.run(50);
        assertEquals(1, timers().getCount());
        // Deleting clears slot 1 on the device: its start hour, stop hour and weekday bytes all
        // read 0.
        assertEquals(0, diffuser.timers[0][2] | diffuser.timers[0][4] | diffuser.timers[0][6]);
    }

    @Test
    public void renamesTheDeviceAndWritesTheNote() {
        Diffuser diffuser = new Diffuser("C0:00:00:00:00:01", "SA_Hall", true, false);
        login(diffuser);
        header().findViewById(R.id.edit_view_device_name).performClick();
        EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
        // 16 bytes hold five of these 3-byte characters; the sixth is cut off whole.
        dialog.nameEdit.setText("ラベンダーオイル");
        assertEquals("ラベンダー", dialog.nameEdit.getText().toString());
        dialog.nameEdit.setText("Kitchen");
        dialog.confirmButton.performClick();
        // The new name is sent with the "SA_" prefix the diffuser already had, since
        // writeDeviceName puts appendName first.
        assertEquals("SA_Kitchen", diffuser.name);

        header().findViewById(R.id.edit_view_note).performClick();
        dialog = (EditDialog) ShadowDialog.getLatestDialog();
        dialog.nameEdit.setText("Refill every Monday with lavender oil");
        dialog.confirmButton.performClick();
        // The 37-byte note goes out as (37 + 16) / 17 = 3 pieces of at most 17 bytes, so the run
        // leaves time for all three.
        host.run(800);
        assertEquals("Refill every Monday with lavender oil", diffuser.note);
    }

    @Test
    public void switchesPowerLampAndFan() {
        Diffuser diffuser = new Diffuser("C0:00:00:00:00:01", "Diffuser", true, true);
        login(diffuser);
        View power = header().findViewById(R.id.button_power);
        assertTrue(power.isSelected());
        power.performClick();
        host.run(50);
        // Only 0b01000 is left in the control byte: its lowest bit, which BtDataModel reads back
        // as the on/off flag, is now 0.
        assertEquals(0b01000, diffuser.control);

        header().findViewById(R.id.button_light).performClick();
        host.run(50);
        assertEquals(1, diffuser.lampState);
        assertTrue(header().findViewById(R.id.button_light).isSelected());

        header().findViewById(R.id.edit_view_fan).performClick();
        FanDialog fan = (FanDialog) ShadowDialog.getLatestDialog();
        fan.numberPicker.setValue(1);
        fan.confirmText.performClick();
        assertEquals("P1", text(R.id.edit_view_fan));
        // Fan level 1 packs as 001 followed by the fog bit 0, giving 0b0010 in byte 3, the byte
        // AromaModel.writeTotalOnOff packs.
        assertEquals(0b0010, diffuser.timers[0][3]);
    }

    @Test
    public void savesAndCalibratesTheOil() {
        Diffuser diffuser = new Diffuser("C0:00:00:00:00:01", "Diffuser", true, true).timer(1, 8, 20, 0b1111111, 1);
        login(diffuser);
        assertEquals("80", text(R.id.amount_view_oil));
        assertEquals("1.5", text(R.id.amount_view_fog));
        assertEquals("10", text(R.id.amount_view_day));
        // More than the tank holds, even past the integer range, comes back as the tank's 100.
        ((AmountView) header().findViewById(R.id.amount_view_oil)).setText("99999999999");
        assertEquals("100", text(R.id.amount_view_oil));
        ((AmountView) header().findViewById(R.id.amount_view_oil)).setText("60");
        ((EditText) header().findViewById(R.id.edit_aroma_name)).setText("Lemon");
        clickTitleRight();
        // Leaves time for the oil amount frame and the oil name frame to reach the diffuser.
        host.run(600);
        assertEquals(60, diffuser.remainder);
        assertEquals("Lemon", diffuser.oilName);

        ((AmountView) header().findViewById(R.id.amount_view_fog)).setText("2.25");
        clickTitleRight();
        host.run(600);
        // 2.25 is sent times 100 and rounded: 225.
        assertEquals(225, diffuser.fogX100);

        header().findViewById(R.id.button_calibrate).performClick();
        CalibrateDialog calibrate = (CalibrateDialog) ShadowDialog.getLatestDialog();
        ((AmountView) calibrate.findViewById(R.id.amount_view_oil)).setText("40");
        calibrate.findViewById(R.id.button_confirm).performClick();
        host.run(600);
        // 60 ml used over 10 hours: 6 ml an hour; 12 hours a day at 10 s work in 210 s: 11 days.
        assertEquals(600, diffuser.fogX100);
        // The calibration reading also becomes the new last reading.
        assertEquals(40, diffuser.oldOilAmount);
        assertEquals("40", text(R.id.amount_view_oil));
        // Worked out: 12 h × 10/210 × 7/7 days × 6 ml ≈ 3.43 ml a day, and 40 / 3.43 ≈ 11.7, cut
        // to 11 by the integer cast in CalculateModel.dayCalculate.
        assertEquals("11", text(R.id.amount_view_day));
    }

    @Test
    public void aTankOfNoSizeShowsAnEmptyGauge() {
        Diffuser diffuser = new Diffuser("C0:00:00:00:00:01", "Diffuser", true, true);
        diffuser.battery = true;
        diffuser.total = 0;
        login(diffuser);
        ViewGroup gauge = (ViewGroup) header().findViewById(R.id.oil_round_view);
        // A tank total of 0 still gives a percentage text, 0%, in the gauge's second child.
        assertEquals("0%", ((TextView) gauge.getChildAt(1)).getText().toString());
    }
}
