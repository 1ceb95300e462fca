/*
 * A modal dialog for correcting the remaining oil amount of one aroma model. It shows the previous
 * and current amounts, and the editable amount is capped at the model's total. On confirm, a
 * changed value is pushed through CalculateModel to refresh the oil data and the calendar. The
 * packets built by BtDataModel are then written over Bluetooth on a background thread. The dialog
 * always closes on confirm and then notifies the listener.
 */
package com.VALREVIO.ChengHao.BlueVersion.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Data.AromaModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.BtDataModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.CalculateModel;
import com.VALREVIO.ChengHao.CustomView.AmountView;
import com.VALREVIO.ChengHao.R;

import java.util.List;

public class CalibrateDialog extends AlertDialog {
    /**
     * Kept so button colours and the density for the corner radius can be resolved from resources
     * in onCreate.
     */
    private final Context context;
    private final AromaModel aromaModel;

    public interface OnClickListener {
        void clickListener();
    }

    /**
     * Called after every confirm, even when the amount was not changed and nothing was sent.
     */
    public OnClickListener listener;

    public CalibrateDialog(@NonNull Context context, AromaModel aromaModel) {
        super(context);
        this.context = context;
        this.aromaModel = aromaModel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_calibrate);

        AmountView lastAmountView = findViewById(R.id.amount_view_last);
        AmountView oilAmount = findViewById(R.id.amount_view_oil);
        Button button = findViewById(R.id.button_confirm);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context, R.color.main_color));
        drawable.setCornerRadius(24 * context.getResources().getDisplayMetrics().density);
        button.setBackground(drawable);

        lastAmountView.setText(String.valueOf(aromaModel.oldOilAmount));
        oilAmount.setText(String.valueOf(aromaModel.remainder));
        // The cap comes from the model's total, so the user cannot enter more oil than the
        // container holds.
        oilAmount.maxValueLimit(aromaModel.total);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Work is done only for a non-empty value that differs from the stored remainder.
                // Pressing confirm with the unchanged amount just closes the dialog.
                if (!oilAmount.getText().isEmpty() && Integer.parseInt(oilAmount.getText()) != aromaModel.remainder) {
                    // Subtracting one turns the model's index into a zero-based position for the
                    // calculations.
                    int oilIndex = aromaModel.index - 1;

                    // 更新香薰列表
                    CalculateModel.fogCalculate(oilIndex, Integer.parseInt(oilAmount.getText()));

                    // 更新日历
                    CalculateModel.dayCalculate(oilIndex);

                    // The packet list is built on the UI thread, after both calculations have
                    // updated the shared data.
                    List<byte[]> list = BtDataModel.writeOilCalculate();

                    // 写入最新数据
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (byte[] bytes : list) {
                                    BluetoothManager.getInstance().writeData(bytes);
                                    // The 200 ms pause between packets keeps writes from following
                                    // each other back to back. An interrupt ends the loop, so any
                                    // packets after that point are not sent.
                                    Thread.sleep(200);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                dismiss();

                // This runs right after the sending thread starts, so the listener can run before
                // all packets are written.
                if (listener != null) listener.clickListener();
            }
        });
    }
}
