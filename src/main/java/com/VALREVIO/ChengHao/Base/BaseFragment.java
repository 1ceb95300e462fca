/*
 * Base fragment that, in onCreate, caches the host activity as its Context along with the shared
 * BluetoothManager and DeviceInfoModel instances, so subclasses can use these fields from onCreate
 * onward.
 */
package com.VALREVIO.ChengHao.Base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;

public class BaseFragment extends Fragment {
    protected Context context;
    protected BluetoothManager bluetoothManager;
    protected DeviceInfoModel infoModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        bluetoothManager = BluetoothManager.getInstance();
        infoModel = DeviceInfoModel.getInstance();
    }
}
