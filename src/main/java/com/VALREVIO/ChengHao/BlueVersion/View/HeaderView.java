/*
 * The header panel of the device screen, tied to the shared DeviceInfoModel and its first aroma
 * model. It shows the device name, note, power, lamp, fan and oil state. Each control is shown or
 * hidden by device-model flags. Taps edit the model through dialogs and send changes over
 * Bluetooth at once. Oil amount, fog amount and aroma name are only gathered into packets by
 * saveData, for the caller to send. Callbacks registered with the BluetoothManager singleton
 * refresh the views from the model when device data arrives.
 */
package com.VALREVIO.ChengHao.BlueVersion.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.BlueVersion.Activity.ChangePasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.OtaActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Data.AromaModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.BtDataModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.BlueVersion.Dialog.CalibrateDialog;
import com.VALREVIO.ChengHao.BlueVersion.Dialog.EditDialog;
import com.VALREVIO.ChengHao.BlueVersion.Dialog.FanDialog;
import com.VALREVIO.ChengHao.CustomView.AmountView;
import com.VALREVIO.ChengHao.CustomView.EditView;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HeaderView extends LinearLayout {
    private final Context context;
    private ImageButton powerButton, lightButton;
    private EditText aromaNameEdit;
    private EditView nameView, noteView;
    public EditView fanView;
    private OilRoundView roundView;
    private AmountView fogAmount, oilAmount, dayAmount;
    private final DeviceInfoModel deviceInfoModel;
    private final AromaModel aromaModel;
    /**
     * Local lamp level that a press cycles through. It is kept in sync with the device by the lamp
     * callback.
     */
    private int lampState;

    public HeaderView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_header, this);
        deviceInfoModel = DeviceInfoModel.getInstance();
        // All oil views, the calibrate dialog and saveData work on this first aroma model only.
        aromaModel = deviceInfoModel.getAromaModel(0);

        // Views are looked up in initializeAppearance, and initializeDataSource uses them, so this
        // order must stay.
        initializeAppearance();
        initializeDataSource();
    }

    private void initializeAppearance() {
        float density = context.getResources().getDisplayMetrics().density;
        RelativeLayout layout = findViewById(R.id.layout_edit_list);

        // 设备列表背景
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context, R.color.bg_color));

        float round = 10 * density;
        drawable.setCornerRadii(new float[]{round, round, round, round, 0, 0, 0, 0});
        layout.setBackground(drawable);

        // 香薰背景
        RelativeLayout layoutOil = findViewById(R.id.layout_oil);

        // The oil panel is styled only for the "010" layout and is hidden otherwise. Its child
        // views are still looked up below, so later calls on them keep working when it is hidden.
        if (deviceInfoModel.oilUI.equals("010")) {
            GradientDrawable drawableBg = new GradientDrawable();
            drawableBg.setColor(ContextCompat.getColor(context, R.color.bg_color));
            drawableBg.setCornerRadius(round);
            layoutOil.setBackground(drawableBg);

            GradientDrawable drawableButton = new GradientDrawable();
            drawableButton.setColor(ContextCompat.getColor(context, R.color.main_color));
            drawableButton.setCornerRadius(12 * density);
            layoutOil.findViewById(R.id.button_calibrate).setBackground(drawableButton);
        } else {
            layoutOil.setVisibility(View.GONE);
        }

        roundView = layoutOil.findViewById(R.id.oil_round_view);
        fogAmount = layoutOil.findViewById(R.id.amount_view_fog);
        oilAmount = layoutOil.findViewById(R.id.amount_view_oil);
        dayAmount = layoutOil.findViewById(R.id.amount_view_day);

        // 设备名
        nameView = findViewById(R.id.edit_view_device_name);

        // 备忘录
        noteView = findViewById(R.id.edit_view_note);

        // 聚香
        fanView = findViewById(R.id.edit_view_fan);

        // 香薰
        aromaNameEdit = findViewById(R.id.edit_aroma_name);
        fogAmount.pointLimit();

        // 电源
        powerButton = findViewById(R.id.button_power);

        // 灯光
        lightButton = findViewById(R.id.button_light);

        if (deviceInfoModel.controlModel.show) {
            powerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected state itself is the power flag. Each tap inverts it and sends
                    // the full control block.
                    v.setSelected(!v.isSelected());
                    deviceInfoModel.controlModel.onOff = v.isSelected();

                    // 写入总控
                    deviceInfoModel.controlModel.writeTotalControl();
                }
            });
        } else {
            powerButton.setVisibility(GONE);
        }

        if (deviceInfoModel.lampModel.show) {
            lightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setSelected(!view.isSelected());

                    // In layout 3 the lamp cycles through 0, 1, 2, 3 and back to 0. The selection
                    // toggle above is overridden, so the button shows selected for any level above
                    // 0. From level 3 a tap gives 4, which wraps to 0 (off).
                    if (deviceInfoModel.lampModel.ui == 3) {
                        if (++lampState > 3) lampState = 0;

                        view.setSelected(lampState > 0);
                        deviceInfoModel.lampModel.state = lampState;
                    } else {
                        // 选中状态
                        if (view.isSelected()) {
                            // Turning on advances to the next level, from 1 to 9, with 9 wrapping
                            // to 1. Turning off sends 0 but keeps lampState, so from level 4, off
                            // then on gives level 5.
                            lampState++;

                            if (lampState > 9) lampState = 1;

                            deviceInfoModel.lampModel.state = lampState;
                        } else {
                            deviceInfoModel.lampModel.state = 0;
                        }
                    }

                    deviceInfoModel.lampModel.writeLamp();
                }
            });
        } else {
            lightButton.setVisibility(GONE);
        }

        if (deviceInfoModel.fan) {
            // For Arabic the third child of the fan view, its icon, is turned around to match the
            // mirrored layout.
            if (Global.getInstance().languageModel.fileName.equals("ar")) {
                // 阿拉伯语聚香图标旋转180度
                fanView.getChildAt(2).setRotation(180);
            }

            fanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FanDialog dialog = new FanDialog(context);
                    dialog.show();
                    // numberPicker only exists after show() has run onCreate, so the current level
                    // is set afterwards. Level 0 selects the off entry.
                    dialog.numberPicker.setValue(deviceInfoModel.getAromaModel(0).totalFan);
                    dialog.confirmText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AromaModel model = deviceInfoModel.aromaModelList.get(0);
                            model.totalFan = dialog.numberPicker.getValue();

                            // Same labels as the picker: 0 shows the off text and 2 shows "P2".
                            fanView.setText(model.totalFan > 0 ? String.format(Locale.US, "P%s", model.totalFan) : context.getString(R.string.text_28));

                            // 写入头部总控的聚香
                            model.writeTotalOnOff();

                            // 销毁
                            dialog.dismiss();
                        }
                    });
                }
            });
        } else {
            fanView.setVisibility(GONE);
        }

        // 设备名
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialog dialog = new EditDialog(context);
                dialog.show();
                // setTitle must come before setText. It picks the 16-byte name limit, and the
                // watcher then trims the preset name to it.
                dialog.setTitle(R.string.text_48);
                dialog.nameEdit.setText(nameView.getText());
                dialog.confirmButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This replaces the dialog's default confirm. The model is updated first
                        // because the name packet is built from it.
                        deviceInfoModel.deviceName = dialog.nameEdit.getText().toString();
                        nameView.setText(deviceInfoModel.deviceName);

                        // 写入设备名字
                        BluetoothManager.getInstance().writeData(BtDataModel.writeDeviceName());

                        dialog.dismiss();
                    }
                });
            }
        });

        //  备忘录
        noteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EditDialog dialog = new EditDialog(context);
                dialog.show();
                dialog.setTitle(R.string.text_49);
                dialog.nameEdit.setText(noteView.getText());
                dialog.confirmButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deviceInfoModel.deviceLabel = dialog.nameEdit.getText().toString();
                        noteView.setText(deviceInfoModel.deviceLabel);

                        dialog.dismiss();

                        // 写入备忘录
                        List<byte[]> list = BtDataModel.writeDeviceLabel();

                        // The note can take several packets. They are sent off the UI thread with
                        // 200 ms between them, and an interrupt drops the rest.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    for (byte[] bytes : list) {
                                        BluetoothManager.getInstance().writeData(bytes);
                                        Thread.sleep(200);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });
            }
        });

        // 密码修改
        findViewById(R.id.button_change_password).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChangePasswordActivity.class);
                context.startActivity(intent);
            }
        });


        // The firmware-update entry is shown only when the device supports OTA.
        if (deviceInfoModel.isOta) {
            findViewById(R.id.ota_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OtaActivity.class);
                    context.startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.ota_btn).setVisibility(GONE);
        }

        // 编辑
        findViewById(R.id.button_edit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus in touch mode is enabled only here, so the aroma name becomes editable
                // after pressing edit. The cursor then goes to the end.
                aromaNameEdit.setFocusableInTouchMode(true);
                aromaNameEdit.requestFocus();

                InputMethodManager imm = (InputMethodManager) aromaNameEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(aromaNameEdit, 0);

                aromaNameEdit.setSelection(aromaNameEdit.getText().length());
            }
        });

        // 校准
        findViewById(R.id.button_calibrate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CalibrateDialog dialog = new CalibrateDialog(context, aromaModel);
                dialog.listener = new CalibrateDialog.OnClickListener() {
                    @Override
                    public void clickListener() {
                        // The label is refreshed when the calibrate dialog confirms, whether or
                        // not a new value was sent.
                        oilAmount.setText(String.valueOf(aromaModel.remainder));
                    }
                };

                dialog.show();
            }
        });
    }

    // 数据
    private void initializeDataSource() {
        // Fills the views from the model's current values, then registers callbacks that refresh
        // them when the device reports new data. Each callback ignores its byte array and re-reads
        // the model fields instead.
        int currentFanValue = deviceInfoModel.getAromaModel(0).totalFan;

        fanView.setText(currentFanValue > 0 ? String.format(Locale.US, "P%s", currentFanValue) : context.getString(R.string.text_28));
        nameView.setText(deviceInfoModel.deviceName);
        noteView.setText(deviceInfoModel.deviceLabel);
        powerButton.setSelected(deviceInfoModel.controlModel.onOff);

        // 设备名回调
        BluetoothManager.getInstance().setDeviceNameData(new BluetoothInterface.DeviceNameData() {
            @Override
            public void deviceNameData(byte[] data) {
                // Only the view is updated here. The model field is expected to be filled before
                // this callback runs.
                nameView.setText(deviceInfoModel.deviceName);
            }

            @Override
            public void deviceLabelData(byte[] data) {
                noteView.setText(deviceInfoModel.deviceLabel);
            }
        });

        // 同步完成香薰信息回调
        BluetoothManager.getInstance().setEssentialOilInfo(new BluetoothInterface.EssentialOilInfo() {
            @Override
            public void essentialOilInfo() {
                // After an oil-info sync, the amount cap, remainder, name and round indicator are
                // all taken from the first aroma model.
                oilAmount.setText(String.valueOf(aromaModel.remainder));
                oilAmount.maxValueLimit(aromaModel.total);
                aromaNameEdit.setText(aromaModel.name);
                roundView.setOilAmount(aromaModel);
            }
        });

        // 更新数据回调
        BluetoothManager.getInstance().setOilCalculate(new BluetoothInterface.OilCalculate() {
            @Override
            public void oilCalculate(byte[] data) {
                fogAmount.setText(String.valueOf(aromaModel.fogAmount));
                dayAmount.setText(String.valueOf(aromaModel.day));
            }
        });

        // 总控回调
        BluetoothManager.getInstance().setTotalControl(new BluetoothInterface.TotalControl() {
            @Override
            public void totalControl(byte[] data) {
                powerButton.setSelected(deviceInfoModel.controlModel.onOff);
            }
        });

        // 灯光回调
        BluetoothManager.getInstance().setLampData(new BluetoothInterface.LampData() {
            @Override
            public void lampData(byte[] data) {
                // Copying the device level keeps the next tap cycling from the level the lamp
                // actually has.
                lampState = deviceInfoModel.lampModel.state;
                lightButton.setSelected(deviceInfoModel.lampModel.state > 0);
            }
        });
    }

    // 保存数据
    public List<byte[]> saveData() {
        // Builds packets without sending them. An empty list means nothing changed.
        List<byte[]> list = new ArrayList<>();

        // A fog change also takes the current oil text and sends the combined calculation packets.
        // For example, fog text "2.5" against a stored 2.0 updates both values and skips the
        // separate amount packet because of the else-if. An amount-only change sends just one
        // oil-amount packet.
        if (Float.parseFloat(fogAmount.getText()) != aromaModel.fogAmount) {
            // 更新香薰列表
            aromaModel.fogAmount = Float.parseFloat(fogAmount.getText());
            aromaModel.remainder = Integer.parseInt(oilAmount.getText());

            list.addAll(BtDataModel.writeOilCalculate());
        } else if (Integer.parseInt(oilAmount.getText()) != aromaModel.remainder) {
            aromaModel.remainder = Integer.parseInt(oilAmount.getText());
            list.add(BtDataModel.writeOilAmount());
        }

        if (!aromaNameEdit.getText().toString().equals(aromaModel.name)) {
            // 写入香薰名
            aromaModel.name = aromaNameEdit.getText().toString();
            // The name packet is built after the model name is updated, so it carries the new
            // text.
            list.add(BtDataModel.writeOilName());
        }

        return list;
    }
}
