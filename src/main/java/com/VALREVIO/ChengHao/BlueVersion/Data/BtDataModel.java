package com.VALREVIO.ChengHao.BlueVersion.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Other.HexConver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fills the shared models from device replies and builds the frames that write them back.
 *
 * Frames the rest of the code leaves open (16-bit values are big-endian pairs, text is UTF-8):
 * name 0x81 / 0x42 [code, text], written as 0x01 / 0x22 with appendName first;
 * note 0x85 / 0x43 [code, piece (1-based), pieces, up to 17 bytes of text], written as 0x05 / 0x23;
 * device type 0x89 / 0x45 [code, text];
 * custom ranges 0x84 [code, work min, work max, stop min, stop max];
 * grade 0x47 [code, grade (1-based), max grade, work, pause], one frame a grade;
 * oil amounts 0x8D / 0x4B [code, aroma (1-based), remainder, total], written as 0x2B;
 * oil name 0x48 [code, aroma, text], written as 0x28;
 * oil calculation 0x50 [code, aroma, fog amount x 100, days, last reading], written as 0x30;
 * total control 0x4D [code, bits as TotalControlModel packs them]; lamp 0x51 [code, ui, 0, state].
 */
public class BtDataModel {
    private static final int LABEL_PIECE = 17;
    private static final ByteArrayOutputStream labelBuffer = new ByteArrayOutputStream();

    public static void readBluetoothData(byte[] value) {
        DeviceInfoModel infoModel = DeviceInfoModel.getInstance();
        switch (value[0]) {
            case (byte) 0x81:
            case 0x42:
                infoModel.setDeviceName(text(value, 1));
                break;
            case (byte) 0x85:
            case 0x43:
                if (value.length > 2) {
                    if (value[1] <= 1) {
                        labelBuffer.reset();
                    }
                    labelBuffer.write(value, 3, value.length - 3);
                    infoModel.deviceLabel = new String(labelBuffer.toByteArray(), StandardCharsets.UTF_8);
                }
                break;
            case (byte) 0x89:
            case 0x45:
                infoModel.deviceType = text(value, 1);
                infoModel.isOta = infoModel.deviceType.contains("AF300");
                // Timer 1's reply asked for the type; on 2.0 the timer chain goes on from here.
                if (infoModel.blueVersion == 2.0) {
                    BluetoothManager.getInstance().writeData(new byte[]{(byte) 0x83, 0x02});
                }
                break;
            case (byte) 0x83:
            case 0x4A:
                readTime(new DeviceTimeModel(value));
                break;
            case (byte) 0x84:
                if (value.length > 8) {
                    infoModel.customOnMin = HexConver.byteToInt(value[1], value[2]);
                    infoModel.customOnMax = HexConver.byteToInt(value[3], value[4]);
                    infoModel.customOffMin = HexConver.byteToInt(value[5], value[6]);
                    infoModel.customOffMax = HexConver.byteToInt(value[7], value[8]);
                }
                break;
            case 0x47:
                if (value.length > 6 && value[1] > 0) {
                    infoModel.maxGrade = value[2];
                    while (infoModel.gradeModelList.size() < value[1]) {
                        infoModel.gradeModelList.add(new GradeModel());
                    }
                    GradeModel gradeModel = infoModel.gradeModelList.get(value[1] - 1);
                    gradeModel.work = HexConver.byteToInt(value[3], value[4]);
                    gradeModel.pause = HexConver.byteToInt(value[5], value[6]);
                }
                break;
            case (byte) 0x8D:
            case 0x4B:
                if (value.length > 5 && value[1] > 0) {
                    AromaModel aroma = infoModel.getAromaModel(value[1] - 1);
                    aroma.remainder = HexConver.byteToInt(value[2], value[3]);
                    aroma.total = HexConver.byteToInt(value[4], value[5]);
                }
                break;
            case 0x48:
                if (value.length > 1 && value[1] > 0) {
                    infoModel.getAromaModel(value[1] - 1).name = text(value, 2);
                }
                break;
            case 0x4D:
                if (value.length > 1) {
                    String bitString = HexConver.intToBinary(value[1], 5);
                    infoModel.controlModel.lamp = bitString.charAt(0) == '1';
                    infoModel.controlModel.demo = bitString.charAt(2) == '1';
                    infoModel.controlModel.fan = bitString.charAt(3) == '1';
                    infoModel.controlModel.onOff = bitString.charAt(4) == '1';
                }
                break;
            case 0x50:
                if (value.length > 7 && value[1] > 0) {
                    AromaModel aroma = infoModel.getAromaModel(value[1] - 1);
                    aroma.fogAmount = HexConver.byteToInt(value[2], value[3]) / 100f;
                    aroma.day = HexConver.byteToInt(value[4], value[5]);
                    aroma.oldOilAmount = HexConver.byteToInt(value[6], value[7]);
                }
                break;
            case 0x51:
                if (value.length > 3) {
                    infoModel.lampModel.state = value[3];
                }
                break;
        }
    }

    /**
     * Puts a parsed timer into its aroma's slot and rebuilds the shown list. A frame that parsed
     * to no slot changes nothing.
     */
    private static void readTime(DeviceTimeModel time) {
        if (time.index < 1) {
            return;
        }
        AromaModel aroma = DeviceInfoModel.getInstance().getAromaModel(time.aroma - 1);
        if (time.index <= aroma.allTimeList.size()) {
            aroma.allTimeList.set(time.index - 1, time);
        } else {
            aroma.allTimeList.add(time);
        }
        aroma.showTimeList.clear();
        for (DeviceTimeModel model : aroma.allTimeList) {
            if (model.show) {
                aroma.showTimeList.add(model);
            }
        }
    }

    public static byte[] writeDeviceName() {
        DeviceInfoModel infoModel = DeviceInfoModel.getInstance();
        String name = infoModel.appendName + infoModel.deviceName;
        return frame(infoModel.blueVersion == 2.0 ? 0x01 : 0x22, new byte[0], name.getBytes(StandardCharsets.UTF_8));
    }

    public static List<byte[]> writeDeviceLabel() {
        DeviceInfoModel infoModel = DeviceInfoModel.getInstance();
        byte[] text = infoModel.deviceLabel.getBytes(StandardCharsets.UTF_8);
        int pieces = Math.max(1, (text.length + LABEL_PIECE - 1) / LABEL_PIECE);
        List<byte[]> list = new ArrayList<>();
        for (int i = 0; i < pieces; i++) {
            byte[] piece = Arrays.copyOfRange(text, i * LABEL_PIECE, Math.min(text.length, (i + 1) * LABEL_PIECE));
            list.add(frame(infoModel.blueVersion == 2.0 ? 0x05 : 0x23, new byte[]{(byte) (i + 1), (byte) pieces}, piece));
        }
        return list;
    }

    public static byte[] writeOilAmount() {
        AromaModel aroma = DeviceInfoModel.getInstance().getAromaModel(0);
        return frame(0x2b, new byte[]{(byte) aroma.index}, pair(aroma.remainder), pair(aroma.total));
    }

    public static byte[] writeOilName() {
        AromaModel aroma = DeviceInfoModel.getInstance().getAromaModel(0);
        return frame(0x28, new byte[]{(byte) aroma.index}, aroma.name.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The oil amount, then the calculation: fog amount, days and last reading.
     */
    public static List<byte[]> writeOilCalculate() {
        AromaModel aroma = DeviceInfoModel.getInstance().getAromaModel(0);
        List<byte[]> list = new ArrayList<>();
        list.add(writeOilAmount());
        list.add(frame(0x30, new byte[]{(byte) aroma.index}, pair(Math.round(aroma.fogAmount * 100)), pair(aroma.day), pair(aroma.oldOilAmount)));
        return list;
    }

    private static String text(byte[] value, int from) {
        return value.length > from ? new String(value, from, value.length - from, StandardCharsets.UTF_8) : "";
    }

    private static byte[] pair(int value) {
        return new byte[]{(byte) (value / 256), (byte) (value % 256)};
    }

    private static byte[] frame(int code, byte[]... parts) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(code);
        for (byte[] part : parts) {
            stream.write(part, 0, part.length);
        }
        return stream.toByteArray();
    }
}
