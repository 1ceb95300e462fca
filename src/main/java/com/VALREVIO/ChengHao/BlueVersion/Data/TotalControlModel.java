/*
 * Packs five control flags into one byte and sends it after 0x2d. The bit order is lamp, a fixed
 * 1, demo, fan, then onOff. With only fan and onOff set, "01011" gives 11.
 */
package com.VALREVIO.ChengHao.BlueVersion.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;

public class TotalControlModel {
    public boolean onOff;
    public boolean fan;
    public boolean demo;
    public boolean lamp;
    /**
     * show is set from the login reply and is not sent in the control byte.
     */
    public boolean show;

    public void writeTotalControl() {
        String bitString =
                (lamp ? "1" : "0") +
                        "1" +
                        (demo ? "1" : "0") +
                        (fan ? "1" : "0") +
                        (onOff ? "1" : "0");
        byte[] bytes = new byte[2];
        bytes[0] = (byte) 0x2d;
        bytes[1] = (byte) Integer.parseInt(bitString, 2);
        BluetoothManager.getInstance().writeData(bytes);
    }
}
