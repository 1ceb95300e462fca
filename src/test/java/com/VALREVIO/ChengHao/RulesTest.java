package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import com.VALREVIO.ChengHao.BlueVersion.Data.AromaModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.BtDataModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.CalculateModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.GradeModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.PasswordModel;
import com.VALREVIO.ChengHao.BlueVersion.Dialog.MessageDialog;
import com.VALREVIO.ChengHao.Other.HexConver;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends AppTestBase {

    @Test
    public void hexAndBitStrings() {
        assertEquals("01F4FF", HexConver.bytesToString(new byte[]{1, (byte) 0xF4, (byte) 0xFF}));
        assertEquals("101", HexConver.hexadecimalToBinary("FD", 3));
        assertEquals("00000011", HexConver.intToBinary(3, 8));
        assertEquals(65535, HexConver.byteToInt((byte) 0xFF, (byte) 0xFF));
    }

    @Test
    public void framesBothWays() {
        DeviceInfoModel info = DeviceInfoModel.getInstance();
        new PasswordModel(new byte[]{(byte) 0x8F, 'O', 'K'});
        info.setDeviceName("SE_Hall");
        assertArrayEquals("\u0001SE_Hall".getBytes(StandardCharsets.UTF_8), BtDataModel.writeDeviceName());

        info.deviceLabel = "a note of forty bytes, split in three!!";
        List<byte[]> pieces = BtDataModel.writeDeviceLabel();
        assertEquals(3, pieces.size());
        assertEquals(20, pieces.get(0).length);
        assertArrayEquals(new byte[]{0x05, 3, 3}, java.util.Arrays.copyOf(pieces.get(2), 3));
        info.deviceLabel = "";
        for (byte[] piece : pieces) {
            piece[0] = (byte) 0x85;
            BtDataModel.readBluetoothData(piece);
        }
        assertEquals("a note of forty bytes, split in three!!", info.deviceLabel);

        BtDataModel.readBluetoothData(new byte[]{0x4D, 0b10011});
        assertTrue(info.controlModel.lamp && info.controlModel.fan && info.controlModel.onOff && !info.controlModel.demo);
        BtDataModel.readBluetoothData(new byte[]{0x47, 2, 9, 0, 20, 1, 44});
        assertEquals(9, info.maxGrade);
        assertEquals(300, info.gradeModelList.get(1).pause);
        BtDataModel.readBluetoothData(new byte[]{(byte) 0x84, 0, 5, 1, 44, 0, 6, 2, 88});
        assertEquals(300, info.customOnMax);
        assertEquals(600, info.customOffMax);

        AromaModel aroma = info.getAromaModel(0);
        aroma.remainder = 300;
        aroma.total = 500;
        aroma.fogAmount = 1.25f;
        aroma.day = 12;
        aroma.oldOilAmount = 400;
        List<byte[]> calculate = BtDataModel.writeOilCalculate();
        assertArrayEquals(new byte[]{0x2B, 1, 1, 44, 1, (byte) 244}, calculate.get(0));
        assertArrayEquals(new byte[]{0x30, 1, 0, 125, 0, 12, 1, (byte) 144}, calculate.get(1));
        calculate.get(1)[0] = 0x50;
        aroma.fogAmount = 0;
        BtDataModel.readBluetoothData(calculate.get(1));
        assertEquals(1.25f, aroma.fogAmount, 0);
    }

    @Test
    public void aTimerFrameThatNamesNoSlotChangesNothing() {
        AromaModel aroma = DeviceInfoModel.getInstance().getAromaModel(0);
        byte[] frame = new byte[14];
        frame[0] = 0x4A;
        frame[5] = 1;
        BtDataModel.readBluetoothData(frame);
        assertEquals(0, aroma.allTimeList.size());
        frame[1] = 1;
        frame[6] = 0b001;
        BtDataModel.readBluetoothData(frame);
        frame[5] = 2;
        frame[6] = 0;
        BtDataModel.readBluetoothData(frame);
        assertEquals(2, aroma.allTimeList.size());
        assertEquals(1, aroma.showTimeList.size());
    }

    private static DeviceTimeModel timer(int hourOn, int hourOff, String repeat, boolean on) {
        DeviceTimeModel time = new DeviceTimeModel();
        time.hourOn = hourOn;
        time.hourOff = hourOff;
        time.repeat = repeat;
        time.timeOnOff = on;
        time.grade = 1;
        return time;
    }

    @Test
    public void fogAndDaySums() {
        DeviceInfoModel info = DeviceInfoModel.getInstance();
        GradeModel grade = new GradeModel();
        grade.work = 10;
        grade.pause = 30;
        info.gradeModelList.add(grade);
        AromaModel aroma = info.getAromaModel(0);
        aroma.oldOilAmount = 100;
        aroma.workTime = 20;
        CalculateModel.fogCalculate(0, 70);
        assertEquals(1.5f, aroma.fogAmount, 0);
        assertEquals(70, aroma.oldOilAmount);
        // A reading above the last one (a refill) keeps the fog amount.
        CalculateModel.fogCalculate(0, 90);
        assertEquals(1.5f, aroma.fogAmount, 0);
        assertEquals(90, aroma.remainder);

        CalculateModel.dayCalculate(0);
        assertEquals(0, aroma.day);
        // 22:00 to 02:00 every day at a quarter work: 1.5 ml a day; the switched-off one uses none.
        aroma.showTimeList.add(timer(22, 2, "1111111", true));
        aroma.showTimeList.add(timer(8, 20, "1111111", false));
        DeviceTimeModel custom = timer(8, 9, "0000001", true);
        custom.customGrade = true;
        custom.customWork = 30;
        custom.customStop = 30;
        aroma.showTimeList.add(custom);
        CalculateModel.dayCalculate(0);
        // 1.5 + 1 h x 0.5 x 1/7 x 1.5 = 1.607 ml a day.
        assertEquals(56, aroma.day);
    }

    @Test
    public void loginReplies() {
        assertEquals(2, new PasswordModel(new byte[]{(byte) 0x8F, 'E', 'R', 'R', 'O', 'R'}).loginState);
        assertEquals(1, new PasswordModel(new byte[]{(byte) 0x8F, 'N', 'O'}).loginState);
        assertEquals(3, new PasswordModel("\u008FAF303.0".getBytes(StandardCharsets.ISO_8859_1)).loginState);
        assertEquals(3, new PasswordModel("\u008FAF303.0AA00\u0000".getBytes(StandardCharsets.ISO_8859_1)).loginState);
        PasswordModel v3 = new PasswordModel("\u008FAF303.0AA00\u0000\u0011\u0052\u0000\u0000\u0003".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(0, v3.loginState);
        DeviceInfoModel info = DeviceInfoModel.getInstance();
        assertEquals("010", info.oilUI);
        assertTrue(info.fan && info.oil && info.lampModel.show && info.controlModel.show);
        assertFalse(info.custom);
        assertEquals(3, info.lampModel.ui);
    }

    @Test
    public void messageDialogCallsItsListener() {
        Activity activity = Robolectric.buildActivity(com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity.class).setup().get();
        MessageDialog dialog = new MessageDialog(activity);
        boolean[] clicked = {false};
        dialog.listener = view -> clicked[0] = true;
        dialog.show();
        dialog.textView.setText("Saved");
        ((Button) dialog.findViewById(R.id.button_confirm)).performClick();
        assertTrue(clicked[0]);
        assertFalse(dialog.isShowing());
    }
}
