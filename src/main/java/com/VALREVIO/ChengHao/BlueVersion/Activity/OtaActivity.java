/*
 * Downloads a firmware image chosen from a fixed product list and flashes it to the connected
 * device through BKManager. After a confirm dialog, a background HTTP download fills otaByte, and
 * then the current Bluetooth link is dropped. bluetoothDisconnect reconnects through BKManager and
 * starts the OTA a second later, while BKOTACallback events drive the status text, the progress
 * view and the button. Two flags carry the state across these threads: update is set once an OTA
 * has started and is cleared on error, and disconnect is set once the original link has gone. The
 * start button, the back press and the reconnect step all branch on them.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.View.OtaProgress;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;
import com.granwin.apkit.ble.BleManager;
import com.granwin.apkit.manager.BKConnectCallback;
import com.granwin.apkit.manager.BKManager;
import com.granwin.apkit.manager.BKOTACallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OtaActivity extends BaseActivity {

    private static final String TAG = "Scent";


    /**
     * Maps each product label shown in the spinner to the URL its firmware is downloaded from. The
     * spinner's entries are exactly this map's keys.
     */
    private static final Map<String, String> OTA_FILE_MAP = new HashMap<String, String>() {{
        put("AF300", "https://ota.example/app/ota/CYC-00489-A24-AF300%20Smart-EA70H-OTA.bin");
    }};

    private Spinner spinnerLabel;
    private Button buttonStart;
    private TextView textStatus;
    private OtaProgress otaProgress;

    private BluetoothManager bluetoothManager;
    /**
     * The downloaded image is written on the download thread and read when the reconnect succeeds.
     * While it is null, the OTA is not started.
     */
    private byte[] otaByte;

    /**
     * update means an OTA has been started and has not failed; disconnect means the original
     * Bluetooth link has been lost. Back navigation with other activities open needs one of them
     * to be true.
     */
    private boolean update = false;
    private boolean disconnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);
        bluetoothManager = BluetoothManager.getInstance();

        initializeAppearance();

        // BKManager is initialised with this activity after its OTA callback has been registered
        // in initializeAppearance.
        BKManager.getInstance().init(this);
    }

    private void initializeAppearance() {

        spinnerLabel = findViewById(R.id.spinner_label);
        buttonStart = findViewById(R.id.button_start);
        textStatus = findViewById(R.id.text_status);
        otaProgress = findViewById(R.id.ota_progress);

        // Load product options for OTA into the dropdown list
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                new ArrayList<>(OTA_FILE_MAP.keySet())
        );

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerLabel.setAdapter(adapter);

        buttonStart.setOnClickListener(v -> {

            // Once an OTA has started or completed, the button leaves the screen instead. It does
            // this through onBackPressed, which first tears down the OTA.
            if (update) {
                onBackPressed();
                return;
            }

            String key = (String) spinnerLabel.getSelectedItem();
            String otaUrl = OTA_FILE_MAP.get(key);

            // An empty spinner gives a null key, and a key with no URL also gives null. Both end
            // here without downloading.
            if (otaUrl == null) {
                Toast.makeText(this, "OTA file not found", Toast.LENGTH_SHORT).show();
                return;
            }
            showConfirmDialog(otaUrl);
        });

        BKManager.getInstance().setOtaCallback(new BKOTACallback() {
            @Override
            public void onStart() {
                runOnUiThread(() -> {
                    textStatus.setText("OTA started…");
                    buttonStart.setText("OTA in progress…");
                });
            }

            @Override
            public void onProgress(String percent) {
                runOnUiThread(() -> {
                    textStatus.setText("OTA progress: " + percent + "%");
                    // The SDK reports the percentage as a string. For example, "42" shows "OTA
                    // progress: 42%" and sets the progress view to 42.0.
                    otaProgress.setProgress(Float.parseFloat(percent));
                });
            }

            @Override
            public void onError(int code) {
                runOnUiThread(() -> {
                    // Retry runs the update again, on a new BK link.
                    update = false;
                    // disconnect is left true, so after a retried download finishes, the code
                    // calls bluetoothDisconnect itself instead of waiting for a link loss.
                    BleManager.getInstance().disconnectAllDevice();
                    textStatus.setText("OTA error: " + code);
                    buttonStart.setText("Retry");
                });
            }

            @Override
            public void onEnd() {
                // update stays true after completion, so pressing Done goes through onBackPressed.
                // That disconnects the devices, stops the OTA and removes this activity.
                runOnUiThread(() -> {
                    textStatus.setText("OTA completed");
                    buttonStart.setText("Done");
                });
            }
        });
    }

    private void showConfirmDialog(String otaUrl) {
        new AlertDialog.Builder(this)
                .setTitle("Confirm OTA")
                .setMessage("Please confirm whether the current device is AF300?\nIf yes, you may continue\nThe new firmware will fix the Bluetooth connection issue on iPhone 17")
                .setPositiveButton("Confirm", (dialog, which) -> {
                    downloadOtaFile(otaUrl);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }


    @Override
    public void bluetoothDisconnect() {
        // Marking the link as lost allows back navigation, and it makes a later finished download
        // reconnect straight away.
        disconnect = true;
        runOnUiThread(() -> {
            textStatus.setText("Bluetooth disconnected, reconnecting…");
        });

        // Reconnect through the BK SDK, then start the OTA once the link is up and the file is here
        String mac = deviceInfo.bleMac;
        BKManager.getInstance().connectDevice(mac, new BKConnectCallback() {
            @Override
            public void onResult(boolean connected) {

                // Guards against a second start: a failed connection, a missing image or an OTA
                // already under way ends the callback. update is set before the thread starts, so
                // a repeated result is ignored. A failed connection leaves the status at
                // reconnecting, with nothing retried here.
                if (update || !connected || otaByte == null) return;
                update = true;

                runOnUiThread(() -> {
                    buttonStart.setText("OTA starting…");
                    textStatus.setText("Bluetooth reconnected, starting OTA…");
                });

                // The one-second pause runs off the UI thread. otaByte is checked again after it,
                // before the whole image is handed to startOta.
                new Thread(() -> {
                    try {
                        // Wait briefly before starting the OTA
                        Thread.sleep(1000);
                        if (otaByte != null) {
                            Log.e(TAG, "otaByte length: " + otaByte.length);
                            BKManager.getInstance().startOta(otaByte);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }).start();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving is only allowed after the disconnect; a running OTA is stopped and its devices disconnected first
        if (Global.getInstance().activities.size() > 1) {
            if (update || disconnect) {
                // A running or finished OTA is torn down first: all BLE devices are disconnected
                // and the SDK's OTA is stopped.
                if (update) {

                    BleManager.getInstance().disconnectAllDevice();
                    BKManager.getInstance().stopOta();
                }
                Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);
            }
        } else {
            Global.getInstance().removeForActivity(0);
            System.exit(0);
        }
    }

    private void downloadOtaFile(String urlStr) {
        // The button is disabled for the whole download so a second tap can't start another one.
        // It is enabled again on both success and failure.
        runOnUiThread(() -> {
            buttonStart.setText("Downloading…");
            buttonStart.setEnabled(false);
            textStatus.setText("Downloading OTA file…");
        });

        new Thread(() -> {
            try {
                URL url = new URL(urlStr);
                HttpURLConnection conn =
                        (HttpURLConnection) url.openConnection();
                // Ten-second connect and read timeouts bound a stalled download. A timeout ends in
                // the catch below like any other failure.
                conn.setConnectTimeout(10_000);
                conn.setReadTimeout(10_000);
                conn.connect();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                byte[] buffer = new byte[4096];
                int len;
                // The body is read in 4096-byte chunks into memory, and the connection is closed
                // in finally even if reading throws. An HTTP error status makes getInputStream
                // throw, so it is reported as a failed download.
                try (InputStream is = conn.getInputStream()) {
                    while ((len = is.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                } finally {
                    conn.disconnect();
                }

                // otaByte is only replaced after a complete read, so a failed download leaves any
                // earlier image in place.
                otaByte = bos.toByteArray();

                Log.e(TAG, "Download completed, size: " + otaByte.length);

                runOnUiThread(() -> {
                    buttonStart.setEnabled(true);
                    buttonStart.setText("Start OTA");
                    textStatus.setText("OTA file downloaded. Reconnecting Bluetooth…");
                    if (disconnect) {
                        // The link is already down (it dropped during the download, or this is a
                        // retry), so no disconnect will come: reconnect now.
                        bluetoothDisconnect();
                    } else if (bluetoothManager!= null){
                        // Otherwise the current link is dropped on purpose, and the OTA continues
                        // from bluetoothDisconnect once the loss is reported.
                        bluetoothManager.disconnect();
                    }
                });

            } catch (Exception e) {
                // Any failure, including a malformed URL, leaves otaByte as it was. Because update
                // is still false, pressing the button again starts a new download.
                e.printStackTrace();
                runOnUiThread(() -> {
                    buttonStart.setEnabled(true);
                    buttonStart.setText("Download failed");
                    textStatus.setText("Failed to download OTA file");
                });
            }
        }).start();
    }

}
