/*
 * Parses the login reply. It first resets the shared DeviceInfoModel, then reads the protocol
 * version and capability flags and sets loginState.
 */
package com.VALREVIO.ChengHao.BlueVersion.Data;

import com.VALREVIO.ChengHao.Other.HexConver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class PasswordModel {

    /**
     * 0 means accepted, 1 means the system code did not match, 2 means the device replied "ERROR",
     * and 3 means a 3.0 reply was too short. For any other version it keeps its default of 0.
     */
    public int loginState;

    public PasswordModel(byte[] value) {
        // Takes bytes 1 through 11 at most as UTF-8 text, so replies shorter than 12 bytes give
        // shorter strings.
        String versionString = new String(Arrays.copyOfRange(value, 1, Math.min(12, value.length)), StandardCharsets.UTF_8);
        List<String> systemCodeList = Arrays.asList(DeviceInfoModel.pairCode.substring(0, 2), "OK", "AA");
        DeviceInfoModel model = DeviceInfoModel.getInstance();
        // Clears data from any earlier connection before parsing, so these defaults remain when
        // the reply is an error or short.
        model.aromaModelList.clear();
        model.gradeModelList.clear();
        model.lampModel = new LampModel();
        model.controlModel = new TotalControlModel();
        model.iotId = "";
        model.oilUI = "000";
        model.reply = false;
        model.fanMax = 1;
        if (versionString.equals("ERROR")) {//! 验证错误
            loginState = 2;
        } else {
            // A version text longer than two characters is the newer format, with the version
            // number in characters 4–6, for example "3.0".
            if (versionString.length() > 2) {//! 新版
                model.hidVersion = false;
                model.blueVersion = Double.parseDouble(versionString.substring(4, 7));
            } else {//! 旧版 2.0
                model.hidVersion = true;
                model.blueVersion = 2;
            }
            if (model.blueVersion == 2.0) {//! 2.0 版本
                String systemCode = versionString.substring(0, 2);
                model.manyAroma = false;
                model.fan = false;
                int[] useArray = new int[]{15, 15, 20, 20, 25, 30, 30, 30, 30, 30, 33, 40, 50, 60, 75, 80, 85, 120, 150, 300};
                for (int i = 0; i < 20; i++) {
                    GradeModel gradeModel = new GradeModel();
                    // Work times rise through the table while pause times read it backwards. Grade
                    // 0 gets work 15 and pause 300, and grade 19 gets work 300 and pause 15.
                    gradeModel.work = useArray[i];
                    gradeModel.pause = useArray[19 - i];
                    model.gradeModelList.add(gradeModel);
                }
                loginState = !systemCodeList.contains(systemCode) ? 1 : 0;
            } else if (model.blueVersion == 3.0) {//! 3.0 版本
                if (value.length > 13) {
                    String systemCode = versionString.substring(7, 9);
                    String hexadecimalString = HexConver.bytesToString(value);
                    // Byte 13 carries the capability flags, read left to right from the bit
                    // string.
                    String byteString = HexConver.hexadecimalToBinary(hexadecimalString.substring(26, 28), 8);
                    model.oil = byteString.charAt(7) == '1';
                    model.battery = byteString.charAt(6) == '1';
                    model.custom = byteString.charAt(5) == '1';
                    model.manyAroma = byteString.charAt(4) == '1';
                    model.fan = byteString.charAt(3) == '1';
                    model.roundBattery = byteString.charAt(0) == '1';
                    if (value.length > 14) {
                        byteString = HexConver.hexadecimalToBinary(hexadecimalString.substring(28, 30), 8);
                        // The last three bits of byte 14 choose oilUI. DeviceTimeModel.deleteTime
                        // treats "010" specially.
                        model.oilUI = byteString.substring(5);
                        model.lampModel.show = byteString.charAt(3) == '1';
                        model.controlModel.show = byteString.charAt(1) == '1';
                        model.reply = byteString.charAt(0) == '1';
                    }
                    if (value.length > 17) {
                        // Byte 17, when present, gives the lamp UI value that LampModel.writeLamp
                        // later sends.
                        model.lampModel.ui = value[17];
                    }
                    loginState = !systemCodeList.contains(systemCode) ? 1 : 0;
                } else {//! 错误的旧新版本
                    loginState = 3;
                }
            }
        }
    }
}
