/*
 * A simple message dialog with an image, a text and one confirm button. The image and text views
 * are public and assigned in onCreate, so callers fill them after show(). A confirm press closes
 * the dialog and then calls the optional listener with the pressed view.
 */
package com.VALREVIO.ChengHao.BlueVersion.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.R;

public class MessageDialog extends AlertDialog {
    private final Context context;
    /**
     * Null until onCreate runs, so it is set only after show().
     */
    public ImageView imageView;
    public TextView textView;

    public interface OnClickListener {
        void onClick(View view);
    }

    /**
     * Optional. When null, confirm just closes the dialog.
     */
    public OnClickListener listener;

    public MessageDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_message);

        imageView = findViewById(R.id.image_state);
        textView = findViewById(R.id.text_message);
        Button button = findViewById(R.id.button_confirm);
        float density = context.getResources().getDisplayMetrics().density;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context, R.color.main_color));
        // Rounded to whole pixels. A density of 2.75 gives 66.
        drawable.setCornerRadius(Math.round(24 * density));

        button.setBackground(drawable);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Only the confirm button has this handler, so the id check always passes here.
                if (view.getId() == R.id.button_confirm) {
                    if (listener != null) listener.onClick(view);
                }
            }
        });
    }
}
