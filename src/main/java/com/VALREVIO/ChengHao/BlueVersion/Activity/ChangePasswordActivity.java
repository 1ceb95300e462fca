/*
 * Sends a new four-character device password over Bluetooth and disconnects once the device's
 * reply contains it. The OK button checks the length and the confirmation field, then writes the
 * password behind a 0x0F header. The ChangePassword callback strips the reply's header and
 * compares the rest with the field's text.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.CustomView.EditView;
import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;

public class ChangePasswordActivity extends BaseActivity {
    private EditView passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        titleView.setTitle(getString(R.string.text_29));
        passwordView = findViewById(R.id.edit_view_new_password);
        EditView confirmPasswordView = findViewById(R.id.edit_view_confirm_password);
        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check counts characters, not bytes. Both fields must match exactly before
                // anything is sent.
                if (passwordView.getText().length() == 4) {
                    if (passwordView.getText().equals(confirmPasswordView.getText())) {
                        String password = passwordView.getText();
                        // This is an exact double comparison, so only a device reporting version
                        // 3.0 gets the pair code appended.
                        if (deviceInfo.blueVersion == 3.0) {
                            password += DeviceInfoModel.pairCode;
                        }
                        byte[] passwordData = password.getBytes(StandardCharsets.UTF_8);
                        byte[] sendData = new byte[passwordData.length + 1];
                        // The frame is the 0x0F header followed by the UTF-8 password: "1234"
                        // becomes 0x0F 31 32 33 34, which is five bytes.
                        sendData[0] = (byte)0x0f;
                        for (int i = 0; i < passwordData.length; i++) {
                            sendData[i + 1] = passwordData[i];
                        }
                        bluetoothManager.writeData(sendData);
                    } else {
                        Toast.makeText(ChangePasswordActivity.this, R.string.text_34, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ChangePasswordActivity.this, R.string.text_35, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initializeDataSource() {
        bluetoothManager.setChangePassword(new BluetoothInterface.ChangePassword() {
            @Override
            public void changePassword(byte[] data) {
                // Drops the one-byte header. data must hold at least that byte, because an empty
                // array makes this size negative and throws.
                byte[] passwordData = new byte[data.length - 1];
                for (int i = 1; i < data.length; i++) {
                    passwordData[i - 1] = data[i];
                }
                String password = new String(passwordData, StandardCharsets.UTF_8);
                // Uses contains rather than equals, so extra characters around the password in the
                // reply still count as a match. A match disconnects from the device.
                if (password.contains(passwordView.getText())) {
                    bluetoothManager.disconnect();
                }
            }
        });
    }
}
