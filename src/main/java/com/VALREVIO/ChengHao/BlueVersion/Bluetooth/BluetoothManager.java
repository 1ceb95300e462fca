/*
 * Singleton between the screens and MyService. It starts and binds the service, then forwards
 * scan, connect, disconnect and write calls to the service's binder. Replies given to
 * deviceBackDevice are first parsed by BtDataModel.readBluetoothData, then passed to one listener
 * chosen by the first byte. Each reply kind has a single listener slot, and setting a new listener
 * replaces the old one. Until onServiceConnected stores the binder, the forwarding methods do
 * nothing.
 */
package com.VALREVIO.ChengHao.BlueVersion.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.VALREVIO.ChengHao.BlueVersion.Data.BtDataModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.PasswordModel;
import com.VALREVIO.ChengHao.Other.HexConver;
import com.VALREVIO.ChengHao.Service.MyService;

public class BluetoothManager {
    private static final String TAG = "HQW";
    private static BluetoothManager instance;
    /**
     * Null until the service connects and reset when it disconnects. Every forwarding method
     * checks it first.
     */
    private MyService.BluetoothBinder bluetoothBinder;

    private BluetoothInterface.BindService bindService;
    private BluetoothInterface.BluetoothConnect bluetoothConnect;
    private BluetoothInterface.LoginData loginData;
    private BluetoothInterface.DeviceNameData deviceNameData;
    private BluetoothInterface.DeviceControl deviceControl;
    private BluetoothInterface.VersionCodeData versionCodeData;
    private BluetoothInterface.ChangePassword changePassword;
    private BluetoothInterface.EssentialOilInfo essentialOilInfo;
    private BluetoothInterface.TotalControl totalControl;
    /**
     * Unlike the other slots, this one is public, so it can be assigned directly as well as
     * through setOilCalculate.
     */
    public BluetoothInterface.OilCalculate oilCalculate;
    private BluetoothInterface.DeviceType deviceType;
    private BluetoothInterface.LampData lampData;
    private BluetoothInterface.DeviceNetworkState deviceNetworkState;
    private BluetoothInterface.DeviceTokenInfo deviceTokenInfo;
    private BluetoothInterface.GradeParams gradeParams;


    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static BluetoothManager getInstance(){
        if (instance == null){
            synchronized (BluetoothManager.class){
                instance = new BluetoothManager();
            }
        }

        return instance;
    }

    // --------------------------------------------------------------------------------
    // ----------------- ---- 普通方法
    // 绑定服务（开启服务，并绑定服务）
    public void initBluetoothService(Context context){
        // The service is started and bound only while no binder is held. The bind reuses whatever
        // callback is already stored, which is null if bindBluetoothService has never been called.
        if (this.bluetoothBinder == null){
            Intent intent = new Intent(context, MyService.class);
            context.startService(intent);

            this.bindBluetoothService(context, this.bindService);
        }
    }

    /**
     * This replaces any earlier bind callback; only the latest one hears connect and disconnect
     * events.
     */
    public void bindBluetoothService(Context context, BluetoothInterface.BindService bindService){
        this.bindService = bindService;

        Intent intent = new Intent(context, MyService.class);
        // The callback is stored before binding so that onServiceConnected reports to it.
        context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
    }

    // 搜索设备
    public void searchDevice(ScanCallback callback){
        if (this.bluetoothBinder != null){
            this.bluetoothBinder.searchDevice(callback);
        }
    }

    // 停止搜索
    public void stopSearch(ScanCallback callback){
        if (this.bluetoothBinder != null){
            this.bluetoothBinder.stopSearch(callback);
        }
    }

    // 连接设备
    public void connectDevice(BluetoothDevice bluetoothDevice){
        if (this.bluetoothBinder != null){
            this.bluetoothBinder.connectDevice(bluetoothDevice);
        }
    }

    // 断开连接
    public void disconnect(){
        if (this.bluetoothBinder != null){
            this.bluetoothBinder.disconnect();
        }
    }

    // 连接状态
    public void connectionState(boolean state){
        if (this.bluetoothConnect != null){
            this.bluetoothConnect.connectionState(state);
        }
    }

    // 发送数据
    public void writeData(byte[] data){
        // The outgoing bytes are logged as hex before the binder and null checks, so a dropped
        // write is still logged.
        Log.d(TAG, "发送：" + HexConver.bytesToString(data));

        if (this.bluetoothBinder != null) {
            if (data != null) {
                // A write starting with 0x8F clears the name, control and version listeners.
                // Replies of those kinds are then dropped until screens register again.
                if (data[0] == ((byte) 0x8F)) {
                    this.deviceNameData = null;
                    this.deviceControl = null;
                    this.versionCodeData = null;
                }

                this.bluetoothBinder.writeData(data);
            }
        }
    }

    // 返回数据（0x40 不分发）
    public void deviceBackDevice(byte[] value){
        Log.d(TAG, "返回：" + HexConver.bytesToString(value));

        // The first byte selects the listener. Each branch accepts a high command such as 0x81 and
        // a low one such as 0x42.
        byte command = value[0];

        // 解析数据
        BtDataModel.readBluetoothData(value);

        // The (byte) casts are needed because Java bytes are signed: (byte)0x81 equals -127, and
        // comparing with the int 0x81 (129) would never match.
        if (command == (byte)0x81 || command == 0x42){ // 设备名称
            if (this.deviceNameData != null){
                this.deviceNameData.deviceNameData(value);
            }
        }

        else if (command == (byte)0x83 || command == 0x4A){ // 设备控制
            if (this.deviceControl != null){
                this.deviceControl.deviceControl(value);
            }
        }

        else if (command == (byte)0x85 || command == 0x43){ // 设备备注名称
            if (this.deviceNameData != null){
                this.deviceNameData.deviceLabelData(value);
            }
        }

        else if (command == (byte)0x86 || command == (byte)0x88 || command == 0x44){ // 版本号
            if (this.versionCodeData != null){
                this.versionCodeData.versionData(value);
            }
        }

        else if (command == (byte)0x89 || command == 0x45){ // 设置、获取 设备类型
            if (this.deviceType != null){
                this.deviceType.deviceType(value);
            }
        }

        else if (command == (byte)0x8D || command == 0x4B || command == 0x48){ // 精油信息
            if (this.essentialOilInfo != null){
                this.essentialOilInfo.essentialOilInfo();
            }
        }

        else if (command == 0x47){ // 获取当前档次参数
            if (this.gradeParams != null){
                this.gradeParams.gradeParams(value);
            }
        }

        else if (command == 0x4D){ // 总控
            if (this.totalControl != null){
                this.totalControl.totalControl(value);
            }
        }

        else if (command == 0x50){ // 精油计算
            if (this.oilCalculate != null){
                this.oilCalculate.oilCalculate(value);
            }
        }

        else if (command == 0x51){ // 氛围灯
            if (this.lampData != null){
                this.lampData.lampData(value);
            }
        }

        else if (command == 0x52){ // Token信息
            if (this.deviceTokenInfo != null){
                this.deviceTokenInfo.deviceTokenInfo(value);
            }
        }

        else if (command == 0x53){ // 网络连接状态
            if (this.deviceNetworkState != null){
                this.deviceNetworkState.deviceNetworkState(value);
            }
        }

        else if (command == 0x0F){ // 修改密码
            if (this.changePassword != null){
                this.changePassword.changePassword(value);
            }
        }

        else if (command == (byte)0x8F){ // 登录
            if (this.loginData != null){
                PasswordModel passwordModel = new PasswordModel(value);
                this.loginData.loginData(passwordModel);
            }
        }
    }

    // --------------------------------------------------------------------------------
    // ----------------- ---- ServiceConnection
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "绑定服务");

            // This assumes MyService's onBind returns its BluetoothBinder.
            bluetoothBinder = (MyService.BluetoothBinder)iBinder;

            if (bindService != null){
                bindService.bindService(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "解绑服务");

            // Once the binder is cleared, search, connect, disconnect and write calls do nothing
            // until the service binds again.
            bluetoothBinder = null;

            if (bindService != null){
                bindService.bindService(false);
            }
        }
    };

    // --------------------------------------------------------------------------------
    // ----------------- ---- 设置各个设置代理
    public void setBluetoothConnect(BluetoothInterface.BluetoothConnect bluetoothConnect) {
        // Each setter overwrites its single slot, and passing null stops that kind of dispatch.
        this.bluetoothConnect = bluetoothConnect;
    }

    public void setLoginData(BluetoothInterface.LoginData loginData) {
        this.loginData = loginData;
    }

    public void setDeviceNameData(BluetoothInterface.DeviceNameData deviceNameData) {
        this.deviceNameData = deviceNameData;
    }

    public void setDeviceControl(BluetoothInterface.DeviceControl deviceControl) {
        this.deviceControl = deviceControl;
    }

    public void setVersionCodeData(BluetoothInterface.VersionCodeData versionCodeData) {
        this.versionCodeData = versionCodeData;
    }

    public void setChangePassword(BluetoothInterface.ChangePassword changePassword) {
        this.changePassword = changePassword;
    }

    public void setEssentialOilInfo(BluetoothInterface.EssentialOilInfo essentialOilInfo) {
        this.essentialOilInfo = essentialOilInfo;
    }

    /**
     * This is the only slot with a getter, so a caller can save the current listener and restore
     * it later.
     */
    public BluetoothInterface.EssentialOilInfo getEssentialOilInfo() {
        return essentialOilInfo;
    }

    public void setTotalControl(BluetoothInterface.TotalControl totalControl) {
        this.totalControl = totalControl;
    }

    public void setOilCalculate(BluetoothInterface.OilCalculate oilCalculate) {
        this.oilCalculate = oilCalculate;
    }

    public void setDeviceType(BluetoothInterface.DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setLampData(BluetoothInterface.LampData lampData) {
        this.lampData = lampData;
    }

    public void setDeviceNetworkState(BluetoothInterface.DeviceNetworkState deviceNetworkState) {
        this.deviceNetworkState = deviceNetworkState;
    }

    public void setDeviceTokenInfo(BluetoothInterface.DeviceTokenInfo deviceTokenInfo) {
        this.deviceTokenInfo = deviceTokenInfo;
    }

    public void setGradeParams(BluetoothInterface.GradeParams gradeParams) {
        this.gradeParams = gradeParams;
    }
}
