/*
 * Keeps at most one GATT link, which the binder's calls and the GATT callback share through the
 * gatt and writeCharacteristic fields. A client scans with searchDevice and links with
 * connectDevice. After service discovery the service picks the first writable and the first
 * notifying characteristic it finds. Link state and every notification go to BluetoothManager
 * through the main-thread handler. Writes made before discovery ends, or with no link, are
 * dropped.
 */
package com.VALREVIO.ChengHao.Service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;

import java.util.UUID;

/**
 * Holds the BLE link to one diffuser: scans, connects, writes commands and hands each notification
 * to BluetoothManager on the main thread.
 */
public class MyService extends Service {
    /**
     * The standard Client Characteristic Configuration descriptor; writing the enable value into
     * it turns notifications on at the device.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothBinder binder = new BluetoothBinder();
    /**
     * GATT callbacks arrive on a Binder thread; posting through this handler moves each report
     * onto the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class BluetoothBinder extends Binder {

        public void searchDevice(ScanCallback callback) {
            BluetoothLeScanner scanner = scanner();
            if (scanner != null) {
                scanner.startScan(callback);
            }
        }

        public void stopSearch(ScanCallback callback) {
            BluetoothLeScanner scanner = scanner();
            if (scanner != null) {
                scanner.stopScan(callback);
            }
        }

        /**
         * Closes any earlier link first, so only one is kept. Clearing the write characteristic
         * makes writeData drop data until discovery has picked a new one; autoConnect false asks
         * for a direct connection attempt.
         */
        public void connectDevice(BluetoothDevice device) {
            if (gatt != null) {
                gatt.close();
            }
            writeCharacteristic = null;
            gatt = device.connectGatt(MyService.this, false, gattCallback);
        }

        public void disconnect() {
            if (gatt != null) {
                gatt.disconnect();
            }
        }

        /**
         * Does nothing before a link and its write characteristic exist; frames are not queued for
         * later.
         */
        public void writeData(byte[] data) {
            if (gatt != null && writeCharacteristic != null) {
                writeCharacteristic.setValue(data);
                gatt.writeCharacteristic(writeCharacteristic);
            }
        }
    }

    private BluetoothLeScanner scanner() {
        // A device without Bluetooth has no adapter, so both scan calls then do nothing.
        BluetoothAdapter adapter = getSystemService(android.bluetooth.BluetoothManager.class).getAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    private void reportState(boolean connected) {
        handler.post(() -> BluetoothManager.getInstance().connectionState(connected));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                bluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                bluetoothGatt.close();
                // A late disconnect from a link that connectDevice already replaced closes that
                // old object but leaves the current fields alone; it still reports the link as
                // down.
                if (bluetoothGatt == gatt) {
                    gatt = null;
                    writeCharacteristic = null;
                }
                reportState(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            BluetoothGattCharacteristic notifyCharacteristic = null;
            // Services and characteristics are walked in the order the stack returns them; the
            // first match of each kind wins and later ones are ignored.
            for (BluetoothGattService service : bluetoothGatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    if (writeCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writeCharacteristic = characteristic;
                    }
                    if (notifyCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                            | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                        notifyCharacteristic = characteristic;
                    }
                }
            }
            if (notifyCharacteristic != null) {
                bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);
                BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(CLIENT_CONFIG);
                // A device with a client configuration descriptor sends only once it is written;
                // the link counts as up when that write is done.
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    bluetoothGatt.writeDescriptor(descriptor);
                    return;
                }
            }
            // With no notify characteristic, or one without the descriptor, the link counts as up
            // at once.
            reportState(true);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            // Reports the link as up whatever the write's status.
            reportState(true);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            // Copies the bytes so the posted task still sees this notification's value if the
            // characteristic's value is replaced before the task runs.
            byte[] value = characteristic.getValue().clone();
            handler.post(() -> BluetoothManager.getInstance().deviceBackDevice(value));
        }
    };
}
