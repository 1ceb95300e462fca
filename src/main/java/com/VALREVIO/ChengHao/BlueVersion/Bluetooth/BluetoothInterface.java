/*
 * Callback interfaces that BluetoothManager keeps one of each and calls when the service binds,
 * when the connection state changes, or when a reply with a matching command byte arrives. Most
 * pass the raw reply bytes, whose first byte is the command. LoginData receives a PasswordModel
 * built from the reply, and EssentialOilInfo receives nothing.
 */
package com.VALREVIO.ChengHao.BlueVersion.Bluetooth;

import com.VALREVIO.ChengHao.BlueVersion.Data.PasswordModel;

public class BluetoothInterface {

    // 服务绑定回调
    public interface BindService{
        void bindService(boolean success);
    }

    // 蓝牙连接回调
    public interface BluetoothConnect{
        void connectionState(boolean state);
    }

    // 登录回调
    public interface LoginData{
        void loginData(PasswordModel passwordModel);
    }

    // 设备名称、设备备注 回调
    public interface DeviceNameData{
        /**
         * The name reply and the label reply use different commands but reach the same listener.
         */
        void deviceNameData(byte[] value);
        void deviceLabelData(byte[] value);
    }

    // 设备控制 回调
    public interface DeviceControl{
        void deviceControl(byte[] value);
    }

    public interface VersionCodeData{
        void versionData(byte[] value);
    }

    public interface ChangePassword{
        void changePassword(byte[] value);
    }

    public interface EssentialOilInfo{
        void essentialOilInfo();
    }

    public interface TotalControl{
        void totalControl(byte[] value);
    }

    public interface OilCalculate{
        void oilCalculate(byte[] value);
    }

    public interface DeviceType{
        void deviceType(byte[] value);
    }

    public interface LampData{
        void lampData(byte[] value);
    }

    public interface DeviceNetworkState{
        void deviceNetworkState(byte[] value);
    }

    public interface DeviceTokenInfo{
        void deviceTokenInfo(byte[] value);
    }

    public interface GradeParams{
        void gradeParams(byte[] value);
    }

}
