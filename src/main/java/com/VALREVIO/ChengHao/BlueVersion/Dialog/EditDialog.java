/*
 * A non-cancelable text-entry dialog with cancel and confirm buttons. The caller shows it, then
 * calls setTitle, then fills nameEdit and usually replaces the confirm click listener. A text
 * watcher keeps the entered text within a byte limit, measured in UTF-8. The title passed to
 * setTitle chooses that limit.
 */
package com.VALREVIO.ChengHao.BlueVersion.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.R;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class EditDialog extends AlertDialog {
    private final Context context;
    public EditText nameEdit;
    public Button confirmButton;
    /**
     * Maximum UTF-8 byte length of the text. It stays 0 until setTitle runs, so setTitle must be
     * called before any text is set or typed.
     */
    private int limit;

    public EditDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        // Outside taps and the usual cancel path are disabled. Back is handled separately by
        // onBackPressed.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_edit);

        nameEdit = findViewById(R.id.edit_name);
        Button cancelButton = findViewById(R.id.button_cancel);
        confirmButton = findViewById(R.id.button_confirm);
        List<View> drawableList = Arrays.asList(nameEdit, cancelButton, confirmButton);
        float density = context.getResources().getDisplayMetrics().density;

        nameEdit.addTextChangedListener(textWatcher);
        for (int i = 0; i < drawableList.size(); i++) {
            GradientDrawable drawable = new GradientDrawable();
            // Index 0 and 1 (the edit field and cancel button) get the background colour, and only
            // the confirm button gets the main colour.
            drawable.setColor(ContextCompat.getColor(context, i < 2 ? R.color.bg_color : R.color.main_color));
            drawable.setCornerRadius(Math.round(10 * density));
            drawableList.get(i).setBackground(drawable);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default confirm only closes the dialog. Callers that need the value set their
                // own listener on confirmButton after show().
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        // The device-name title allows 16 bytes and any other title allows 127. This replaces the
        // AlertDialog title handling and needs onCreate to have run, because it looks up the
        // layout's own title view.
        limit = titleId == R.string.text_48 ? 16 : 127;

        TextView textView = findViewById(R.id.text_title);
        textView.setText(titleId);
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            // The limit is counted in UTF-8 bytes, not characters. Six three-byte characters are
            // 18 bytes and exceed a limit of 16.
            byte[] fullBytes = input.getBytes(StandardCharsets.UTF_8);

            if (fullBytes.length > limit) {
                // The cut moves back to the start of a character, so none is left half.
                int end = limit;
                // With 18 bytes and a limit of 16, byte 16 is a continuation byte of the sixth
                // character, so end steps back to 15. That keeps five whole characters (15 bytes).
                // Indexing at limit is valid because the length is known to be greater than limit.
                while (end > 0 && (fullBytes[end] & 0xC0) == 0x80) {
                    end--;
                }
                byte[] limitedBytes = Arrays.copyOfRange(fullBytes, 0, end);

                String limitedValue = new String(limitedBytes, StandardCharsets.UTF_8);

                // Setting the text fires this watcher again, but the shorter text is now within
                // the limit, so the second pass changes nothing.
                nameEdit.setText(limitedValue);
                // Replacing the text moves the cursor, so it is placed back at the end.
                nameEdit.setSelection(nameEdit.getText().length());
            }
        }
    };

    @Override
    public void onBackPressed() {
        dismiss();
    }
}
