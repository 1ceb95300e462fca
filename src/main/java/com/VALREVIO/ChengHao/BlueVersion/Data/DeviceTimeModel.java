/*
 * Decodes one alarm record from a device reply and encodes an alarm back into the byte format set
 * by DeviceInfoModel.blueVersion. The hex string data holds two characters per byte, so
 * substring(2n, 2n+2) is byte n. Parsing a single-alarm (0x83) reply also sends the next query,
 * which chains the device through alarms 1 to 5 and then moves on to its follow-up requests.
 * Parsing also fills shared device information: for the first single alarm, DeviceInfoModel flags
 * and aroma 0 counts, and for multi-alarm (0x4a) records, per-aroma statistics. Replies with any
 * other first byte leave every field at its default.
 */
package com.VALREVIO.ChengHao.BlueVersion.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Other.HexConver;

import java.io.Serializable;
import java.text.DecimalFormat;

public class DeviceTimeModel implements Serializable {


    public boolean timeOnOff;
    public boolean fan;
    public int index, aroma;
    public boolean show;
    public int hourOn, minuteOn, hourOff, minuteOff;
    public String repeat;
    public boolean customGrade;
    public int grade;
    public int customWork, customStop;

    public DeviceTimeModel() {}

    public DeviceTimeModel(byte[] value) {
        DeviceInfoModel infoModel = DeviceInfoModel.getInstance();
        String data = HexConver.bytesToString(value);
        switch (value[0]) {
            case 0x4a: { //! 多条闹钟
                // Aroma numbers start at 1 because getAromaModel is called with aroma - 1 below. A
                // zero or negative value skips the record.
                if (value.length < 14 || value[1] < 1) {
                    break;
                }
                String bitString = HexConver.hexadecimalToBinary(data.substring(12, 14), 3);
                aroma = value[1];
                index = value[5];
                // The flag bits in byte 6 follow the same order writeData builds for 3.0: fan,
                // on/off, then show.
                fan = bitString.charAt(0) == '1';
                timeOnOff = bitString.charAt(1) == '1';
                show = bitString.charAt(2) == '1';
                hourOn = value[7];
                minuteOn = value[8];
                hourOff = value[9];
                minuteOff = value[10];
                repeat = HexConver.hexadecimalToBinary(data.substring(22, 24), 7);
                customGrade = value[12] == 1;
                // A grade byte of 0 or less is raised to 1.
                grade = Math.max(value[13], 1);
                if (value.length > 17) {
                    // Each duration is two bytes, high byte first, which matches the /256 and %256
                    // split in writeData.
                    customWork = HexConver.byteToInt(value[14], value[15]);
                    customStop = HexConver.byteToInt(value[16], value[17]);
                }
                {//! 统计
                    // Byte 3 packs the aroma's fan level in its first three bits and the fog flag
                    // in the fourth, so "1011" gives totalFan 5 and totalFog true.
                    String totalBitString = HexConver.hexadecimalToBinary(data.substring(6, 8), 4);
                    AromaModel aromaModel = infoModel.getAromaModel(aroma - 1);
                    aromaModel.totalFan = Integer.parseInt(totalBitString.substring(0, 3), 2);
                    aromaModel.totalFog = totalBitString.charAt(3) == '1';
                    aromaModel.workTime = value[4];
                }
                break;
            }
            case (byte) 0x83: { //! 单条闹钟
                if (value.length < 10) {
                    break;
                }
                // Byte 1 holds the on/off bit first and the alarm index in the remaining bits.
                // "10011" means on, index 3.
                String bitString = HexConver.hexadecimalToBinary(data.substring(2, 4), 5);
                String infoBitString = HexConver.hexadecimalToBinary(data.substring(18, 20), 8);
                aroma = 1;
                timeOnOff = bitString.charAt(0) == '1';
                index = Integer.parseInt(bitString.substring(1), 2);
                hourOn = value[2];
                minuteOn = value[3];
                hourOff = value[4];
                minuteOff = value[5];
                repeat = HexConver.hexadecimalToBinary(data.substring(12, 14), 7);
                grade = value[7];
                // On this layout a grade of 0 means custom timing rather than a fixed grade.
                customGrade = grade == 0;
                // A slot counts as shown only when at least one of its four time bytes is nonzero.
                show = hourOn != 0 || minuteOn != 0 || hourOff != 0 || minuteOff != 0;
                if (value.length > 18) {
                    customWork = HexConver.byteToInt(value[15], value[16]);
                    customStop = HexConver.byteToInt(value[17], value[18]);
                }
                // Only the reply for alarm 1 carries these extra device fields. Byte 9 gives the
                // flags, and bytes 10–11 and 12–13 are each read as a 16-bit hex count.
                if (index == 1 && value.length > 14) {//! 加载其他信息
                    infoModel.maxGrade = value[8];
                    infoModel.oil = infoBitString.charAt(6) == '1';
                    infoModel.battery = infoBitString.charAt(5) == '1';
                    infoModel.custom = infoBitString.charAt(4) == '1';
                    infoModel.roundBattery = infoBitString.charAt(3) == '1';
                    infoModel.batteryAmount = value[14];
                    AromaModel aromaModel = infoModel.getAromaModel(0);
                    aromaModel.remainder = Integer.parseInt(data.substring(20,24), 16);
                    aromaModel.total = Integer.parseInt(data.substring(24, 28), 16);
                }
                if (index < 5) {//! 获取下一个闹钟
                    if (index == 1) {//! 具备多个闹钟
                        byte[] bytes = new byte[]{(byte) 0x89};
                        BluetoothManager.getInstance().writeData(bytes);
                    } else {
                        // Any index other than 1 that is below 5 (including 0) asks for the alarm
                        // at index + 1.
                        byte[] bytes = new byte[]{(byte) 0x83, (byte) (index + 1)};
                        BluetoothManager.getInstance().writeData(bytes);
                    }
                    //! 获取定时
                } else if (index == 5) {
                    // After alarm 5, an hidVersion device is queried with 0x84 only if it supports
                    // custom timing. A device without hidVersion always gets 0x86.
                    if (infoModel.hidVersion) {//! 旧版
                        if (infoModel.custom) {
                            byte[] bytes = new byte[]{(byte) 0x84};
                            BluetoothManager.getInstance().writeData(bytes);
                        }
                    } else {//! 新版
                        byte[] bytes = new byte[]{(byte) 0x86};
                        BluetoothManager.getInstance().writeData(bytes);
                    }
                }
            }
        }
    }

    /**
     * Sends nothing unless blueVersion is exactly 2.0 or 3.0. repeat must be a binary string such
     * as "0000000", because it goes through parseInt with radix 2.
     */
    public void writeData() {
        DeviceInfoModel infoModel = DeviceInfoModel.getInstance();
        if (infoModel.blueVersion == 2.0) {
            // For index 3 with the alarm on, this gives "10011", which is sent as 19 in byte 1.
            String bitString = (timeOnOff ? "1" : "0") + HexConver.intToBinary(index, 4);
            // Bytes 8 to 14 are left zero. The custom duration bytes are added only when the
            // device reports custom support.
            byte[] bytes = new byte[infoModel.custom ? 19 : 15];
            bytes[0] = (byte) 0x3;
            bytes[1] = (byte) Integer.parseInt(bitString, 2);
            bytes[2] = (byte) hourOn;
            bytes[3] = (byte) minuteOn;
            bytes[4] = (byte) hourOff;
            bytes[5] = (byte) minuteOff;
            bytes[6] = (byte) Integer.parseInt(repeat, 2);
            bytes[7] = (byte) (customGrade ? 0 : grade);
            if (infoModel.custom) {
                bytes[15] = (byte) (customWork / 256);
                bytes[16] = (byte) (customWork % 256);
                bytes[17] = (byte) (customStop / 256);
                bytes[18] = (byte) (customStop % 256);
            }
            BluetoothManager.getInstance().writeData(bytes);
        } else if (infoModel.blueVersion == 3.0) {
            AromaModel aromaModel = infoModel.getAromaModel(aroma - 1);
            // The aroma's current statistics are sent back with every alarm, so they must already
            // be loaded, for example from a 0x4a reply.
            String totalBitString = HexConver.intToBinary(aromaModel.totalFan, 3) + (aromaModel.totalFog ? "1" : "0");
            String flagBitString = (fan ? "1" : "0") + (timeOnOff ? "1" : "0") + (show ? "1" : "0");
            byte[] bytes = new byte[infoModel.custom ? 18 : 14];
            bytes[0] = (byte) 0x2a;
            bytes[1] = (byte) aroma;
            bytes[2] = (byte) 0x2;
            bytes[3] = (byte) Integer.parseInt(totalBitString, 2);
            bytes[5] = (byte) index;
            bytes[6] = (byte) Integer.parseInt(flagBitString, 2);
            bytes[7] = (byte) hourOn;
            bytes[8] = (byte) minuteOn;
            bytes[9] = (byte) hourOff;
            bytes[10] = (byte) minuteOff;
            bytes[11] = (byte) Integer.parseInt(repeat, 2);
            bytes[12] = (byte) (customGrade ? 1 : 0);
            bytes[13] = (byte) grade;
            if (infoModel.custom) {
                bytes[14] = (byte) (customWork / 256);
                bytes[15] = (byte) (customWork % 256);
                bytes[16] = (byte) (customStop / 256);
                bytes[17] = (byte) (customStop % 256);
            }
            BluetoothManager.getInstance().writeData(bytes);
        }
    }

    public void deleteTime() {
        timeOnOff = false;
        show = false;
        hourOn = 0;
        minuteOn = 0;
        hourOff = 0;
        minuteOff = 0;
        repeat = "0000000";
        writeData();
        // oilUI is set by PasswordModel; only the "010" mode triggers the day recalculation for
        // this aroma.
        if (DeviceInfoModel.getInstance().oilUI.equals("010")) {
            CalculateModel.dayCalculate(aroma - 1);
        }
    }

    public String getTimeString() {
        // Pads each part to two digits, for example "08:05 - 22:30".
        DecimalFormat decimalFormat = new DecimalFormat("00");
        return decimalFormat.format(hourOn) + ":" + decimalFormat.format(minuteOn) + " - " + decimalFormat.format(hourOff) + ":" + decimalFormat.format(minuteOff);
    }
}
