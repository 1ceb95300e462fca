/*
 * Login screen for a chosen device. The OK button connects, or, if already connected, sends the
 * password behind a 0x8F header. A background thread resends it with the pair code if no reply
 * arrives within 500 ms. The LoginData callback reads the login state: 0 sends the time (plus a
 * 0x83 0x01 frame 100 ms later on version 2.0 devices), 3 retries with the pair code, and any
 * other value shows an error. The DeviceType callback, attached only while the screen is resumed,
 * then saves or clears the remembered password and opens MyDeviceActivity when the state is 0.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.PasswordModel;
import com.VALREVIO.ChengHao.CustomView.EditView;
import com.VALREVIO.ChengHao.CustomView.SelectView;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;

public class CheckPasswordActivity extends BaseActivity {
    private SelectView selectView;
    private EditView passwordView;
    /**
     * Set when a login reply arrives and read by the retry thread, hence volatile. Cleared before
     * each attempt the OK button starts.
     */
    private volatile boolean backData;
    /**
     * Becomes true when the connection listener reports success. It decides whether OK connects or
     * sends directly.
     */
    private boolean isConnect;
    /**
     * The last state reported by the device. It starts at 0, and while it is 1, OK attempts are
     * blocked.
     */
    private int loginState;
    private BluetoothInterface.DeviceType deviceType;

    /**
     * Listens for the device type again whenever this screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bluetoothManager.setDeviceType(deviceType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hands null to the manager so this screen's handler is detached while another screen is
        // in front.
        bluetoothManager.setDeviceType(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_password);
        initializeAppearance();
        initializeDataSource();
    }

    @Override
    public void bluetoothConnectSuccess() {
        isConnect = true;
        // The connection was started by the OK button, so the login frame follows at once, without
        // the pair code.
        sendLoginData("");
    }

    private void initializeAppearance() {
        titleView.setTitle(getIntent().getStringExtra("name"));
        passwordView = findViewById(R.id.edit_view_password);
        selectView = findViewById(R.id.select_view_password);
        Button okButton = findViewById(R.id.button_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible spinner means an attempt is in progress, so taps are ignored until
                // dismissLoading runs.
                if (progressBar.getVisibility() == View.GONE) {
                    // The password must be exactly four characters. After a reply with state 1,
                    // every later tap only shows the error toast.
                    if (passwordView.getText().length() == 4 && loginState != 1) {
                        backData = false;
                        showLoading();
                        if (!isConnect) {
                            bluetoothManager.connectDevice(getIntent().getParcelableExtra("device"));
                        } else {
                            sendLoginData("");
                        }
                    } else {
                        Toast.makeText(CheckPasswordActivity.this, R.string.text_11, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles whether the password is remembered after a login that reaches
                // MyDeviceActivity.
                v.setSelected(!v.isSelected());
            }
        });
    }

    private void initializeDataSource() {
        SharedPreferences sharedPreferences = getSharedPreferences("appData", Context.MODE_PRIVATE);
        titleView.setTitle(getIntent().getStringExtra("name"));
        passwordView.setText(sharedPreferences.getString("password", ""));
        // The remember toggle starts switched on when a password was saved earlier.
        selectView.setSelected(!(passwordView.getText().isEmpty()));
        bluetoothManager.setLoginData(new BluetoothInterface.LoginData() {
            @Override
            public void loginData(PasswordModel passwordModel) {
                // Marks the reply as received so the pending 500 ms retry thread does not resend.
                backData = true;
                loginState = passwordModel.loginState;
                if (loginState == 0) {
                    // State 0 is the only state that leads on to MyDeviceActivity. The time frame
                    // from deviceInfo is written first.
                    bluetoothManager.writeData(deviceInfo.getTime());
                    if (deviceInfo.blueVersion == 2.0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Delays this extra frame by 100 ms after the time frame.
                                    Thread.sleep(100);
                                    byte[] sendData = {(byte)0x83, 0x01};
                                    BluetoothManager.getInstance().writeData(sendData);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                } else if (loginState == 3) {
                    // State 3 resends the login with the pair code appended. Any other non-zero
                    // state ends the attempt with an error.
                    sendLoginData(DeviceInfoModel.pairCode);
                } else {
                    dismissLoading();
                    Toast.makeText(CheckPasswordActivity.this, R.string.text_11, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Built during onCreate, which runs before onResume, so onResume always registers a
        // non-null handler.
        deviceType = new BluetoothInterface.DeviceType() {
            @Override
            public void deviceType(byte[] data) {
                dismissLoading();
                if (loginState == 0) {
                    SharedPreferences.Editor editor = getSharedPreferences("appData", Context.MODE_PRIVATE).edit();
                    // Stores the entered password only when the remember toggle is on. Otherwise
                    // it overwrites any saved password with an empty string.
                    editor.putString("password", selectView.isSelected() ? passwordView.getText() : "");
                    editor.apply();
                    Intent intent = new Intent(CheckPasswordActivity.this, MyDeviceActivity.class);
                    startActivity(intent);
                }
            }
        };
    }

    private void sendLoginData(String pairCode) {
        // The frame is 0x8F followed by the UTF-8 bytes of the password plus the code: "1234" with
        // an empty code gives five bytes.
        byte[] passwordData = (passwordView.getText() + pairCode).getBytes(StandardCharsets.UTF_8);
        byte[] sendData = new byte[passwordData.length + 1];
        sendData[0] = (byte)0x8f;
        System.arraycopy(passwordData, 0, sendData, 1, passwordData.length);
        bluetoothManager.writeData(sendData);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    // backData is set before the resend, so the resend's own timer thread finds it
                    // true and stops. At most one automatic retry follows each call.
                    if (!backData) {
                        backData = true;
                        sendLoginData(DeviceInfoModel.pairCode);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
