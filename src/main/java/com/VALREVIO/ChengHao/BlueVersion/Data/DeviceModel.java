/*
 * Wraps a scanned BluetoothDevice with its address and its name, minus any "SA_" or "SE_" prefix.
 * readManufacturer keeps the first two hex characters of the advertised data as the version.
 */
package com.VALREVIO.ChengHao.BlueVersion.Data;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class DeviceModel implements Serializable {

    public String name, address, version;
    public BluetoothDevice device;
    /**
     * getName must return a non-null name, because setName calls startsWith on it.
     */
    public DeviceModel(BluetoothDevice bluetoothDevice) {
        this.device = bluetoothDevice;
        address = bluetoothDevice.getAddress();
        setName(bluetoothDevice.getName());
    }

    public void setName(String name) {
        if(name.startsWith("SA_") || name.startsWith("SE_")) {
            this.name = name.substring(3);
        } else {
            this.name = name;
        }
    }

    public void readManufacturer(String hexString) {
        // For "0312AB" the version becomes "03". An input shorter than two characters leaves the
        // previous version as it was.
        if(hexString.length() > 1) {
            version = hexString.substring(0, 2);
        }
    }
}
