// Stand-in for the BK OTA kit (com.granwin.apkit), which no registry serves: only what OtaActivity calls.
package com.granwin.apkit.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.granwin.apkit.ble.BleManager;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Opens its own BLE link to a device and sends a firmware image over it: a start frame
 * [0xE1, image size as 4 big-endian bytes], then the image in 20-byte writes, each sent once the
 * one before is acknowledged.
 */
public class BKManager {
    public static final byte OTA_BEGIN = (byte) 0xE1;
    public static final int ERROR_NO_LINK = 1;
    public static final int ERROR_LINK_LOST = 2;
    private static final int PIECE = 20;

    private static final BKManager instance = new BKManager();
    private Context context;
    private BKOTACallback otaCallback;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCharacteristic writeCharacteristic;
    private volatile boolean stopped;
    private final Semaphore written = new Semaphore(0);

    public static BKManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOtaCallback(BKOTACallback otaCallback) {
        this.otaCallback = otaCallback;
    }

    public void connectDevice(String mac, BKConnectCallback callback) {
        BluetoothDevice device = context.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(mac);
        writeCharacteristic = null;
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    bluetoothGatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    boolean wasUp = writeCharacteristic != null;
                    writeCharacteristic = null;
                    written.release();
                    if (!wasUp) {
                        callback.onResult(false);
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
                for (BluetoothGattService service : bluetoothGatt.getServices()) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                            writeCharacteristic = characteristic;
                            callback.onResult(true);
                            return;
                        }
                    }
                }
                callback.onResult(false);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
                written.release();
            }
        });
        BleManager.getInstance().add(gatt);
    }

    /**
     * Sends the image; reports onStart, onProgress at each whole percent, then onEnd, or onError
     * when there is no link or it drops.
     */
    public void startOta(byte[] image) {
        stopped = false;
        written.drainPermits();
        if (!send(ByteBuffer.allocate(5).put(OTA_BEGIN).putInt(image.length).array())) {
            otaCallback.onError(ERROR_NO_LINK);
            return;
        }
        otaCallback.onStart();
        int percent = -1;
        for (int offset = 0; offset < image.length && !stopped; offset += PIECE) {
            if (!send(Arrays.copyOfRange(image, offset, Math.min(image.length, offset + PIECE)))) {
                otaCallback.onError(ERROR_LINK_LOST);
                return;
            }
            int now = (int) ((long) Math.min(image.length, offset + PIECE) * 100 / image.length);
            if (now != percent) {
                percent = now;
                otaCallback.onProgress(String.valueOf(percent));
            }
        }
        if (!stopped) {
            otaCallback.onEnd();
        }
    }

    public void stopOta() {
        stopped = true;
    }

    private boolean send(byte[] bytes) {
        BluetoothGatt link = gatt;
        BluetoothGattCharacteristic characteristic = writeCharacteristic;
        if (link == null || characteristic == null) {
            return false;
        }
        characteristic.setValue(bytes);
        try {
            return link.writeCharacteristic(characteristic)
                    && written.tryAcquire(5, TimeUnit.SECONDS) && writeCharacteristic != null;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
