/*
 * A bottom-anchored, full-width dialog with a number picker for choosing a fan level. The top
 * corners are rounded. The picker offers an "off" label plus one entry per level up to
 * DeviceInfoModel's fanMax. The picker and confirm text are public and assigned in onCreate, so
 * callers read or wire them only after show(). Callers supply the confirm handling, while cancel
 * and back just close the dialog.
 */
package com.VALREVIO.ChengHao.BlueVersion.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.R;

import java.util.Locale;

public class FanDialog extends AlertDialog {
    private final Context context;
    public NumberPicker numberPicker;
    public TextView confirmText;

    public FanDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_fan);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        GradientDrawable drawable = new GradientDrawable();
        float round = 10 * metrics.density;

        drawable.setColor(Color.WHITE);
        // The radii come in x/y pairs, clockwise from top-left, so only the two top corners are
        // rounded.
        drawable.setCornerRadii(new float[]{round, round, round, round, 0, 0, 0, 0});

        getWindow().setBackgroundDrawable(drawable);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A full screen width with bottom gravity makes the dialog sit along the bottom edge like
        // a sheet.
        params.width = metrics.widthPixels;
        params.gravity = Gravity.BOTTOM;

        getWindow().setAttributes(params);

        confirmText = findViewById(R.id.text_confirm);
        numberPicker = findViewById(R.id.number_picker_fan);

        findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // One extra slot is added for level 0. For example, a fanMax of 3 gives four entries: the
        // off text, then P1, P2 and P3.
        int size = DeviceInfoModel.getInstance().fanMax + 1;
        String[] strings = new String[size];

        for (int i = 0; i < size; i++) {
            if (i == 0) {
                strings[i] = context.getString(R.string.text_28);
            } else {
                strings[i] = String.format(Locale.US, "P%d", i);
            }
        }

        // The picker value equals the fan level, so value 0 means off and value i shows Pi. The
        // minimum stays at the picker default.
        numberPicker.setDisplayedValues(strings);
        numberPicker.setMaxValue(size - 1);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }
}
