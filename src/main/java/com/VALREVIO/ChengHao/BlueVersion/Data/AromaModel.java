package com.VALREVIO.ChengHao.BlueVersion.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.Other.HexConver;

import java.util.ArrayList;
import java.util.List;

/**
 * One aroma (oil) of the device: its header totals, oil figures and timer slots.
 */
public class AromaModel {
    /**
     * 1-based, set by DeviceInfoModel.getAromaModel.
     */
    public int index;
    public int totalFan;
    public boolean totalFog;
    /**
     * Hours the device has worked since the last oil reading.
     */
    public int workTime;
    public int remainder, total, oldOilAmount;
    public String name = "";
    /**
     * Oil used per working hour, two decimals.
     */
    public float fogAmount;
    public int day;

    /**
     * Every timer slot, by index less one.
     */
    public final List<DeviceTimeModel> allTimeList = new ArrayList<>();
    /**
     * The slots whose show flag is set, in slot order.
     */
    public final List<DeviceTimeModel> showTimeList = new ArrayList<>();

    /**
     * Writes the fan level and the fog flag: the timer frame 0x2A with sub-command 1 and byte 3
     * packed as DeviceTimeModel packs it.
     */
    public void writeTotalOnOff() {
        String bitString = HexConver.intToBinary(totalFan, 3) + (totalFog ? "1" : "0");
        byte[] bytes = new byte[]{0x2a, (byte) index, 0x1, (byte) Integer.parseInt(bitString, 2)};
        BluetoothManager.getInstance().writeData(bytes);
    }
}
