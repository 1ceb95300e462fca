// Stand-in for the aroma diffuser, a device that is not rebuilt: it plays one diffuser over
// Robolectric's shadow Bluetooth stack for the tests and the launcher. It advertises, accepts GATT
// links, and answers the frames the app writes from its own state, as BtDataModel documents them.
package diffuser;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class Diffuser {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final String PAIR_CODE = "AA01";
    /** How long a reply takes to come back. */
    public static final long LATENCY_MS = 10;

    public final BluetoothDevice device;
    public final boolean v3;
    private final boolean makerData;
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Its state.
    public String password = "1234";
    public String name;
    public String note = "";
    public String type = "AF300";
    public boolean custom, battery;
    /** While true, it is out of reach: every new link fails. */
    public boolean refusesLinks;
    public final byte[][] timers = new byte[5][];
    public final int[][] grades = new int[20][];
    public int remainder = 80, total = 100, oldOilAmount = 100, fogX100 = 150, day = 10;
    public String oilName = "Rose";
    public int control = 0b01001, lampState = 0;
    private final ByteArrayOutputStream noteBuffer = new ByteArrayOutputStream();
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int imageSize = -1;

    /** Every frame the app wrote, in order. */
    public final List<byte[]> received = new ArrayList<>();

    public Diffuser(String address, String name, boolean makerData, boolean v3) {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        this.device = adapter.getRemoteDevice(address);
        this.name = name;
        this.makerData = makerData;
        this.v3 = v3;
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        for (int i = 0; i < grades.length; i++) {
            grades[i] = new int[]{10 * (i + 1), 200 - 10 * i};
        }
        for (int i = 0; i < 5; i++) {
            timers[i] = v3 ? new byte[18] : new byte[19];
            timers[i][0] = v3 ? (byte) 0x4A : (byte) 0x83;
            timers[i][v3 ? 5 : 1] = (byte) (i + 1);
            timers[i][v3 ? 13 : 7] = 1;
            if (v3) {
                timers[i][1] = 1;
                timers[i][4] = 10;
            }
        }
    }

    /** Sets slot index (1-based) to a switched-on timer from hourOn to hourOff on the given days. */
    public Diffuser timer(int index, int hourOn, int hourOff, int days, int grade) {
        byte[] t = timers[index - 1];
        int at = v3 ? 7 : 2;
        t[at] = (byte) hourOn;
        t[at + 2] = (byte) hourOff;
        t[v3 ? 11 : 6] = (byte) days;
        t[v3 ? 13 : 7] = (byte) grade;
        if (v3) {
            t[6] = 0b011;
        } else {
            t[1] = (byte) (0x10 | index);
        }
        return this;
    }

    /** Shows itself to every scan the app runs. */
    public void advertise() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        if (makerData) {
            record.write(new byte[]{4, (byte) 0xFF, 0x43, 0x59, 0x01}, 0, 5);
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -50, SystemClock.elapsedRealtimeNanos());
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Accepts a new link: one service with a write and a notify characteristic. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        if (refusesLinks) {
            BluetoothGattCallback app = shadow.getGattCallback();
            handler.postDelayed(() -> app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED), LATENCY_MS);
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
                app.onCharacteristicChanged(g, characteristic, value);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                receive(gatt, notify, characteristic.getValue().clone());
                app.onCharacteristicWrite(g, characteristic, status);
            }
        });
        handler.postDelayed(gatt::connect, LATENCY_MS);
    }

    private void send(BluetoothGatt gatt, BluetoothGattCharacteristic notify, long delay, byte[] value) {
        handler.postDelayed(() -> {
            if (shadowOf(gatt).isConnected()) {
                // As the framework does: the value is set, then the callback hears of it.
                notify.setValue(value);
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, value);
            }
        }, delay);
    }

    private static byte[] frame(int code, byte[]... parts) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(code);
        for (byte[] part : parts) {
            stream.write(part, 0, part.length);
        }
        return stream.toByteArray();
    }

    private static byte[] pair(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String text(byte[] v, int from) {
        return new String(v, from, v.length - from, StandardCharsets.UTF_8);
    }

    private synchronized void receive(BluetoothGatt gatt, BluetoothGattCharacteristic notify, byte[] v) {
        if (imageSize >= 0) {
            image.write(v, 0, v.length);
            if (image.size() >= imageSize) {
                imageSize = -1;
            }
            return;
        }
        received.add(v);
        byte code = v[0];
        byte[] reply = null;
        if (code == (byte) 0x8F) {
            String given = text(v, 1);
            if (!given.equals(password) && !given.equals(password + PAIR_CODE)) {
                reply = frame(0x8F, text("ERROR"));
            } else if (v3) {
                // Version text, then feature flags (oil, battery, custom, fan) and UI flags (oil panel
                // "010", lamp, power), then the lamp UI.
                reply = frame(0x8F, text("AF303.0AA00"), new byte[]{0, (byte) ((custom ? 0x15 : 0x11) | (battery ? 0x02 : 0)), 0x52, 0, 0, 1});
            } else {
                reply = frame(0x8F, text("OK"));
            }
        } else if (code == 0x21) {
            // A 3.0 diffuser answers the clock with its type, then sends all it holds.
            send(gatt, notify, LATENCY_MS, frame(0x45, text(type)));
            List<byte[]> all = new ArrayList<>();
            all.add(frame(0x42, text(name)));
            all.addAll(noteFrames());
            for (int i = 0; i < grades.length; i++) {
                all.add(frame(0x47, new byte[]{(byte) (i + 1), (byte) grades.length}, pair(grades[i][0]), pair(grades[i][1])));
            }
            if (custom) {
                all.add(customRanges());
            }
            all.add(frame(0x4B, new byte[]{1}, pair(remainder), pair(total)));
            all.add(frame(0x48, new byte[]{1}, text(oilName)));
            all.add(frame(0x50, new byte[]{1}, pair(fogX100), pair(day), pair(oldOilAmount)));
            all.add(new byte[]{0x4D, (byte) control});
            all.add(new byte[]{0x51, 1, 0, (byte) lampState});
            for (byte[] t : timers) {
                all.add(t.clone());
            }
            for (int i = 0; i < all.size(); i++) {
                send(gatt, notify, 300 + i * LATENCY_MS, all.get(i));
            }
        } else if (code == (byte) 0x83 && v.length > 1 && v[1] >= 1 && v[1] <= 5) {
            reply = timers[v[1] - 1].clone();
            if (v[1] == 1) {
                reply[8] = 20;
                reply[9] = (byte) (0b10 | (custom ? 0b1000 : 0));
                System.arraycopy(pair(remainder), 0, reply, 10, 2);
                System.arraycopy(pair(total), 0, reply, 12, 2);
            }
        } else if (code == (byte) 0x89) {
            reply = frame(0x89, text(type));
        } else if (code == (byte) 0x84) {
            reply = customRanges();
        } else if (code == (byte) 0x81) {
            reply = frame(0x81, text(name));
        } else if (code == 0x03) {
            byte[] t = Arrays.copyOf(v, 19);
            t[0] = (byte) 0x83;
            timers[(t[1] & 0x0F) - 1] = t;
        } else if (code == 0x2A && v[2] == 0x2) {
            byte[] t = Arrays.copyOf(v, 18);
            t[0] = 0x4A;
            t[4] = timers[v[5] - 1][4];
            timers[v[5] - 1] = t;
        } else if (code == 0x2A && v[2] == 0x1) {
            for (byte[] t : timers) {
                t[3] = v[3];
            }
        } else if (code == 0x01 || code == 0x22) {
            name = text(v, 1);
        } else if (code == 0x05 || code == 0x23) {
            if (v[1] == 1) {
                noteBuffer.reset();
            }
            noteBuffer.write(v, 3, v.length - 3);
            note = new String(noteBuffer.toByteArray(), StandardCharsets.UTF_8);
        } else if (code == 0x2B) {
            remainder = ByteBuffer.wrap(v, 2, 2).getShort() & 0xFFFF;
            total = ByteBuffer.wrap(v, 4, 2).getShort() & 0xFFFF;
            reply = frame(0x4B, Arrays.copyOfRange(v, 1, v.length));
        } else if (code == 0x28) {
            oilName = text(v, 2);
            reply = frame(0x48, Arrays.copyOfRange(v, 1, v.length));
        } else if (code == 0x30) {
            fogX100 = ByteBuffer.wrap(v, 2, 2).getShort() & 0xFFFF;
            day = ByteBuffer.wrap(v, 4, 2).getShort() & 0xFFFF;
            oldOilAmount = ByteBuffer.wrap(v, 6, 2).getShort() & 0xFFFF;
            reply = frame(0x50, Arrays.copyOfRange(v, 1, v.length));
        } else if (code == 0x2D) {
            control = v[1];
            reply = v.clone();
            reply[0] = 0x4D;
        } else if (code == 0x31) {
            lampState = v[3];
            reply = v.clone();
            reply[0] = 0x51;
        } else if (code == 0x0F) {
            password = text(v, 1).substring(0, 4);
            reply = v.clone();
        } else if (code == (byte) 0xE1) {
            image.reset();
            imageSize = ByteBuffer.wrap(v, 1, 4).getInt();
        }
        if (reply != null) {
            send(gatt, notify, LATENCY_MS, reply);
        }
    }

    private byte[] customRanges() {
        return frame(0x84, pair(5), pair(300), pair(5), pair(600));
    }

    private List<byte[]> noteFrames() {
        byte[] all = text(note);
        int pieces = Math.max(1, (all.length + 16) / 17);
        List<byte[]> list = new ArrayList<>();
        for (int i = 0; i < pieces; i++) {
            list.add(frame(0x43, new byte[]{(byte) (i + 1), (byte) pieces},
                    Arrays.copyOfRange(all, i * 17, Math.min(all.length, (i + 1) * 17))));
        }
        return list;
    }

    /** The frames the app wrote that begin with code. */
    public synchronized List<byte[]> frames(int code) {
        List<byte[]> list = new ArrayList<>();
        for (byte[] frame : received) {
            if (frame[0] == (byte) code) {
                list.add(frame);
            }
        }
        return list;
    }
}
