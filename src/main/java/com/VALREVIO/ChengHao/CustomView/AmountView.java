/*
 * Builds a horizontal row of prefix label, value field and suffix label from the AmountViewAttr
 * attributes. The value is an EditText when amountEditable is true and a TextView otherwise, so
 * exactly one of the two fields is non-null. setText and getText go to whichever field exists.
 * pointLimit and maxValueLimit attach input watchers to the EditText, which exists only in the
 * editable form.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.R;

/**
 * Row of prefix label, value and suffix label; the value is editable or read-only depending on
 * amountEditable.
 */
public class AmountView extends LinearLayout {

    /**
     * Set once maxValueLimit has added its watcher, so that a second call adds no further watcher.
     */
    private boolean maxLimit;
    private final Context context;

    private EditText editText;
    private TextView textView;

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initializeAppearance(context.obtainStyledAttributes(attrs, R.styleable.AmountViewAttr));
    }

    private void initializeAppearance(TypedArray typedArray) {
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        TextView prefixView = new TextView(context);
        prefixView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // All three parts share amountTextColor, which falls back to text_black.
        prefixView.setTextColor(typedArray.getColor(R.styleable.AmountViewAttr_amountTextColor, ContextCompat.getColor(context, R.color.text_black)));
        prefixView.setTextSize(15f);
        prefixView.setText(typedArray.getString(R.styleable.AmountViewAttr_amountPrefix));
        addView(prefixView);
        // amountEditable defaults to false, which gives a read-only TextView.
        if (typedArray.getBoolean(R.styleable.AmountViewAttr_amountEditable, false)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ContextCompat.getColor(this.context, R.color.normal_color));
            gradientDrawable.setCornerRadius(Math.round(density * 5f));
            editText = new EditText(context);
            editText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            editText.setPadding(Math.round(density * 4f), 0, Math.round(density * 4f), 0);
            editText.setBackground(gradientDrawable);
            editText.setTextColor(typedArray.getColor(R.styleable.AmountViewAttr_amountTextColor, ContextCompat.getColor(this.context, R.color.text_black)));
            editText.setTextSize(15f);
            // The keyboard shows a Done action instead of moving to the next field.
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            addView(editText);
        } else {
            textView = new TextView(context);
            textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            textView.setPadding(Math.round(density * 4f), 0, Math.round(density * 4f), 0);
            textView.setTextColor(typedArray.getColor(R.styleable.AmountViewAttr_amountTextColor, ContextCompat.getColor(this.context, R.color.text_black)));
            textView.setTextSize(15f);
            addView(textView);
        }
        TextView suffixView = new TextView(context);
        suffixView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        suffixView.setTextColor(typedArray.getColor(R.styleable.AmountViewAttr_amountTextColor, ContextCompat.getColor(context, R.color.text_black)));
        suffixView.setTextSize(15f);
        suffixView.setText(typedArray.getString(R.styleable.AmountViewAttr_amountSuffix));
        addView(suffixView);
        // Recycled only after the last attribute read, since the TypedArray cannot be used after
        // this.
        typedArray.recycle();
    }

    public void pointLimit() {
        // Accepts digits plus a single decimal point.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Reads through getText, which returns this EditText's text in the editable form.
                int index = getText().indexOf(".");
                // A leading point is replaced by "0." and anything typed after it is dropped;
                // typing "." gives "0." with the cursor after the point.
                if (index == 0) {
                    editText.setText("0.");
                    editText.setSelection(2);
                } else if (index > 0 && getText().length() - index > 3) {
                    String s = getText().substring(0, index + 3);
                    // setText runs this watcher again, but the shortened text passes both checks,
                    // so the loop ends there.
                    editText.setText(s);
                    editText.setSelection(s.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
        });
    }

    public void maxValueLimit(final int number) {
        // A number of zero or less, or any call after the first, does nothing.
        if (!maxLimit && number > 0) {
            maxLimit = true;
            // Whole digits only; this replaces any decimal input type set earlier by pointLimit.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // An empty field is allowed. Larger values snap back to the maximum, e.g. max
                    // 50 and typed 75 give "50". Read as a double, so digits past the int range snap
                    // back too.
                    if (!editable.toString().isEmpty() && Double.parseDouble(editable.toString()) > number) {
                        String maxText = String.valueOf(number);
                        editText.setText(maxText);
                        // Moves the cursor to the end of the maximum that was put back.
                        editText.setSelection(maxText.length());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }
            });
        }
    }

    /**
     * Writes to whichever of the two fields was created.
     */
    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        } else {
            editText.setText(text);
        }
    }

    public String getText() {
        if (textView != null) {
            return textView.getText().toString();
        } else {
            return editText.getText().toString();
        }
    }

}
