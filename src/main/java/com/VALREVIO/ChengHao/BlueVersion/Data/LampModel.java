/*
 * Sends a four-byte 0x31 command carrying the lamp's ui and state values. Byte 2 is left zero.
 */
package com.VALREVIO.ChengHao.BlueVersion.Data;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;

public class LampModel {
    public boolean show;
    public int ui, state;

    public void writeLamp() {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) 0x31;
        bytes[1] = (byte) ui;
        bytes[3] = (byte) state;
        BluetoothManager.getInstance().writeData(bytes);
    }
}
