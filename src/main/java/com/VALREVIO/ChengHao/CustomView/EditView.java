/*
 * Draws a rounded, padded row with a label at the start and an end-aligned EditText filling the
 * rest. It is set up from the EditAttr attributes: label, hint and password flag. setText and
 * getText pass straight through to the EditText. setOnClickListener turns the field into a tap
 * target instead of an input.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.R;

public class EditView extends LinearLayout {

    private final Context context;
    /**
     * The only child that the public methods touch.
     */
    private EditText editText;  // 输入框

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initializeAppearance(context.obtainStyledAttributes(attrs, R.styleable.EditAttr));
    }

    private void initializeAppearance(TypedArray typedArray) {
        float density = context.getResources().getDisplayMetrics().density;
        // One 10dp value serves as both the horizontal padding and the corner radius.
        int round = Math.round(density * 10f);
        setPadding(round, 0, round, 0);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(context, R.color.bg_color));
        gradientDrawable.setCornerRadius(round);
        setBackground(gradientDrawable);
        TextView labelView = new TextView(context);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        labelParams.setMarginEnd(Math.round(density * 4f));
        labelView.setLayoutParams(labelParams);
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        labelView.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        labelView.setTextSize(15f);
        labelView.setText(typedArray.getString(R.styleable.EditAttr_editLabel));
        addView(labelView);
        // Width 0 with weight 1, so the field takes all the width the label leaves.
        LayoutParams editParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        editText = new EditText(context);
        editText.setLayoutParams(editParams);
        editText.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        editText.setTextSize(15f);
        // No background of its own, so the container's rounded shape shows through.
        editText.setBackground(null);
        editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        editText.setHint(typedArray.getString(R.styleable.EditAttr_editHint));
        if (typedArray.getBoolean(R.styleable.EditAttr_editPassword, false)) {
            // The password form is numeric: digits only, shown masked.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // setTextCursorDrawable exists only from API 29 on; older devices keep the default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(ContextCompat.getDrawable(context, R.drawable.cursor_color));
        }
        addView(editText);
        typedArray.recycle();
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        // The field can no longer take focus, so a tap opens no keyboard; the container and the
        // field both call the same listener.
        editText.setFocusable(false);
        editText.setOnClickListener(onClickListener);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }
}
