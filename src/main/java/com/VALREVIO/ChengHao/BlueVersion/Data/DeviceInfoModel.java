/*
 * Holds the state of the connected diffuser in one shared instance, reached through getInstance.
 * PasswordModel resets and fills its capability flags and protocol version at login, and
 * DeviceTimeModel reads those flags and updates the per-aroma statistics while alarms are parsed
 * and written. The blueVersion value decides which byte layout the other models use. Fields are
 * public and are set directly by those models, so call order decides what a reader sees.
 */
package com.VALREVIO.ChengHao.BlueVersion.Data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DeviceInfoModel {

    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully built object.
     * The public constructor can still create separate, unshared copies.
     */
    private static volatile DeviceInfoModel instance;
    public DeviceInfoModel() {}

    public String deviceType = "", deviceName ="", deviceLabel = "",PCBVersion = "", equipmentVersion = "", appendName = "";

    public List<AromaModel> aromaModelList = new ArrayList<>();

    public List<GradeModel> gradeModelList = new ArrayList<>();
    public int maxGrade;
    public double blueVersion;
    public boolean fan, hidVersion, heart;
    public boolean reply, manyAroma, battery, roundBattery, custom;

    public String bleMac, mac, iotId, productKey, deviceImage, productName;

    public String oilUI;

    public LampModel lampModel;
    public TotalControlModel controlModel;

    public int fanMax, batteryAmount;

    public int customOnMax, customOnMin, customOffMax, customOffMin;

    //! 静态SCHEME码
    public static String pairCode = "AA01";
    public boolean state, oil;

    public boolean isOta;

    public static DeviceInfoModel getInstance() {
        if(instance == null) {
            synchronized (DeviceInfoModel.class) {
                if (instance == null) {
                    instance = new DeviceInfoModel();
                }
            }
        }
        return instance;
    }

    public byte[] getTime() {
        String date = new SimpleDateFormat("yyMMddHHmmss").format(new Date(System.currentTimeMillis()));
        byte[] bytes = new byte[8];
        // The first byte is 0x02 when blueVersion is exactly 2.0 and 0x21 for every other version.
        bytes[0] = (byte) (blueVersion == 2.0 ? 0x02 : 0x21);
        // Calendar counts Sunday as 1, so this byte runs from 0 for Sunday to 6 for Saturday.
        bytes[1] = (byte) (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
        // Each two-digit field is sent as its plain decimal value, not as BCD. An hour of "14"
        // becomes byte 14 (0x0E).
        bytes[2] = (byte) Integer.parseInt(date.substring(0, 2));
        bytes[3] = (byte) Integer.parseInt(date.substring(2, 4));
        bytes[4] = (byte) Integer.parseInt(date.substring(4, 6));
        bytes[5] = (byte) Integer.parseInt(date.substring(6, 8));
        bytes[6] = (byte) Integer.parseInt(date.substring(8, 10));
        bytes[7] = (byte) Integer.parseInt(date.substring(10, 12));
        return bytes;
    }

    public AromaModel getAromaModel(int index) {
        // Grows the list on demand, so any non-negative index is valid. Calling getAromaModel(1)
        // on an empty list creates two models and returns the second.
        while (aromaModelList.size() <= index) {
            AromaModel model = new AromaModel();
            aromaModelList.add(model);
            // The index is set after add, so it is 1-based: the model stored at position 0 gets
            // index 1.
            model.index = aromaModelList.size();
        }
        return aromaModelList.get(index);
    }

    /**
     * deviceName must not be null. Given "SA_Room", appendName becomes "SA_" and deviceName
     * becomes "Room".
     */
    public void setDeviceName(String deviceName) {
        if(deviceName.startsWith("SA_") || deviceName.startsWith("SE_")) {
            appendName = deviceName.substring(0, 3);
            this.deviceName = deviceName.substring(3);
        } else {
            appendName = "";
            this.deviceName = deviceName;
        }
    }
}
