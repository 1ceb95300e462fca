// Stand-in for the BK OTA kit (com.granwin.apkit), which no registry serves: only what OtaActivity calls.
package com.granwin.apkit.ble;

import android.bluetooth.BluetoothGatt;

import java.util.ArrayList;
import java.util.List;

/**
 * The links the kit opened.
 */
public class BleManager {
    private static final BleManager instance = new BleManager();
    private final List<BluetoothGatt> gatts = new ArrayList<>();

    public static BleManager getInstance() {
        return instance;
    }

    public synchronized void add(BluetoothGatt gatt) {
        gatts.add(gatt);
    }

    public synchronized void disconnectAllDevice() {
        for (BluetoothGatt gatt : gatts) {
            gatt.disconnect();
            gatt.close();
        }
        gatts.clear();
    }
}
