/*
 * Device picker. Once the Bluetooth service binds, it runs a BLE scan and lists each new device
 * that has manufacturer data under ID 22851 or a name starting with SA_ or SE_. Entries are unique
 * by address. Tapping one records its MAC and version flag in the shared DeviceInfoModel and opens
 * CheckPasswordActivity with the device and name. Scanning stops in onStop. It starts again on
 * return (after dropping any connection), from the refresh button, or after a granted permission
 * request, and each start passes through the permission check with request code 200.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Adapter.DeviceAdapter;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceModel;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.Other.Permissions;
import com.VALREVIO.ChengHao.R;

public class DeviceActivity extends BaseActivity {
    private DeviceAdapter deviceAdapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        initializeAppearance();
        initializeDataSource();
        // For this activity, BaseActivity hides the spinner again after one second. The first
        // matching scan result also hides it.
        showLoading();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back here from later screens drops the current connection before scanning again.
        bluetoothManager.disconnect();
        if (Permissions.SearchDeviceRelatedPermissions(this, 200)) {
            bluetoothManager.searchDevice(callback);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        bluetoothManager.stopSearch(callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Scans only if the first grant result is granted and the helper's check now passes. Other
        // request codes are ignored.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED && Permissions.SearchDeviceRelatedPermissions(this, 200)) {
            bluetoothManager.searchDevice(callback);
        }
    }

    private void initializeAppearance() {
        titleView.setTitle(getString(R.string.text_5));
        titleView.setRightImage(R.drawable.refresh_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // The list is cleared and the empty hint is shown until a new matching result
                // arrives.
                emptyText.setVisibility(View.VISIBLE);
                deviceAdapter.dataSourceList.clear();
                deviceAdapter.notifyDataSetChanged();
                if (Permissions.SearchDeviceRelatedPermissions(DeviceActivity.this, 200)) {
                    bluetoothManager.searchDevice(callback);
                }
            }
        });

        emptyText = findViewById(R.id.text_empty);
        deviceAdapter = new DeviceAdapter(this);
        ListView deviceListView = findViewById(R.id.list_view_device);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceModel deviceModel = deviceAdapter.dataSourceList.get(position);
                // heart is true only for version "02". A null version gives false rather than
                // throwing.
                deviceInfo.heart = "02".equals(deviceModel.version);
                deviceInfo.bleMac = deviceModel.address;
                Intent intent = new Intent(DeviceActivity.this, CheckPasswordActivity.class);
                intent.putExtra("device", deviceModel.device);
                intent.putExtra("name", deviceModel.name);
                startActivity(intent);
            }
        });
    }

    private void initializeDataSource() {
        // Scanning starts only when binding reports success. A false state leaves the list empty.
        bluetoothManager.bindBluetoothService(this, new BluetoothInterface.BindService() {
            @Override
            public void bindService(boolean state) {
                if (state) {
                    if (Permissions.SearchDeviceRelatedPermissions(DeviceActivity.this, 200)) {
                        bluetoothManager.searchDevice(callback);
                    }
                }
            }
        });
        bluetoothManager.initBluetoothService(this);
    }

    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice device = result.getDevice();
            // Results without a name or address are skipped.
            if (device.getName() == null || device.getAddress() == null) {
                return;
            }
            byte[] scanData = result.getScanRecord().getManufacturerSpecificData(22851);
            // A device is kept if it has the manufacturer data or a name prefix: "SA_Lock" with no
            // data passes, while "Phone" with no data is dropped.
            if (scanData == null && (!device.getName().startsWith("SA_") && !device.getName().startsWith("SE_"))) {
                return;
            }
            dismissLoading();
            emptyText.setVisibility(View.GONE);
            DeviceModel deviceModel = new DeviceModel(device);
            boolean listed = false;
            // Linear search by address. Repeated advertisements from a listed device are ignored,
            // including any newer manufacturer data they carry.
            for (DeviceModel model: deviceAdapter.dataSourceList) {
                if (model.address.equals(deviceModel.address)) {
                    listed = true;
                    break;
                }
            }
            if (!listed) {
                if (scanData != null) {
                    // Only devices with manufacturer data get its hex string parsed. Prefix-only
                    // devices keep what the DeviceModel constructor set.
                    deviceModel.readManufacturer(HexConver.bytesToString(scanData));
                }
                deviceAdapter.dataSourceList.add(deviceModel);
                deviceAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };
}
