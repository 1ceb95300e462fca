/*
 * Row of seven round toggle buttons labelled from the string array array_1, with equal-weight
 * spacers between them. Tapping a button toggles it, recolours it and reports the whole selection
 * to listener. setWeek and getWeek convert between the buttons and a seven-character string of '0'
 * and '1'. Both use the same reordering: character i belongs to button 5 − i when i is below 6,
 * and character 6 belongs to button 6.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义控件 - WeekView
 */
public class WeekView extends LinearLayout implements View.OnClickListener {

    private final Context context;
    /**
     * Holds only the seven buttons, in display order; the spacers are not included.
     */
    public List<TextView> textViewList;
    /**
     * May be null; onClick then only toggles and recolours.
     */
    public OnChangeListener listener;

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.textViewList = new ArrayList<>();
        initializeAppearance(context.obtainStyledAttributes(attrs, R.styleable.EditAttr));
    }

    /**
     * 控件外观初始化
     * @param typedArray Attrs
     */
    private void initializeAppearance(TypedArray typedArray) {
        float density = context.getResources().getDisplayMetrics().density;
        // The button diameter is in dp; the default 0 gives zero-size buttons.
        int widthHeight = Math.round(typedArray.getFloat(R.styleable.EditAttr_editDiameter, 0) * density);
        // The array needs at least seven entries, one per button.
        String[] weekArray = context.getResources().getStringArray(R.array.array_1);
        for (int i = 0; i < 7; i++) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ContextCompat.getColor(context, R.color.normal_color));
            // A corner radius of half the diameter turns each square into a circle.
            gradientDrawable.setCornerRadius(Math.round(widthHeight / 2.0f));
            TextView textView = new TextView(context);
            textView.setPadding(0, 0, 0, 0);
            textView.setLayoutParams(new ViewGroup.LayoutParams(widthHeight, widthHeight));
            textView.setGravity(Gravity.CENTER);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setBackground(gradientDrawable);
            textView.setOnClickListener(this);
            // Text size comes from editTextSize and defaults to 16 sp.
            textView.setTextSize(typedArray.getFloat(R.styleable.EditAttr_editTextSize, 16));
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_black));
            textView.setText(weekArray[i]);
            addView(textView);
            textViewList.add(textView);
            // Six spacers of weight 1 go only between buttons, spreading them evenly edge to edge.
            if (i < 6) {
                View view = new View(context);
                view.setLayoutParams(new LayoutParams(0, widthHeight, 1));
                addView(view);
            }
        }
        typedArray.recycle();
    }

    /**
     * View's Click
     * @param view View
     */
    @Override
    public void onClick(View view) {
        // Toggles first, so the colours below read the new state.
        view.setSelected(!view.isSelected());
        TextView textView = (TextView) view;
        // Each button has its own GradientDrawable, so recolouring changes only this button.
        GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
        gradientDrawable.setColor(ContextCompat.getColor(context, view.isSelected() ? R.color.main_color : R.color.normal_color));
        textView.setTextColor(ContextCompat.getColor(context, view.isSelected() ? R.color.white : R.color.text_black));
        if (listener !=  null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < textViewList.size(); i++) {
                // With only the first button selected, the string reads "0000010".
                int index = i < 6 ? 5 - i : i;
                builder.append(textViewList.get(index).isSelected() ? 1 : 0);
            }
            listener.change(builder.toString());
        }
    }

    /**
     * Set Weeks
     * @param string String
     */
    public void setWeek(String string) {
        // Expects the seven-character form that getWeek returns; button i reads character 5 − i, a
        // mapping that is its own inverse, so "0000010" selects the first button again.
        for (int i = 0; i < string.length(); i++) {
            TextView textView = textViewList.get(i);
            GradientDrawable gradientDrawable = (GradientDrawable) textView.getBackground();
            int index = i < 6 ? 5 - i : i;
            textView.setSelected(string.charAt(index) == '1');
            gradientDrawable.setColor(ContextCompat.getColor(context, textView.isSelected() ? R.color.main_color : R.color.normal_color));
            textView.setTextColor(ContextCompat.getColor(context, textView.isSelected() ? R.color.white : R.color.text_black));
        }
    }

    /**
     * Get Weeks
     * @return String
     */
    public String getWeek() {
        StringBuilder builder = new StringBuilder();
        // Builds the same string that onClick sends to the listener.
        for (int i = 0; i < textViewList.size(); i++) {
            int index = i < 6 ? 5 - i : i;
            builder.append(textViewList.get(index).isSelected() ? 1 : 0);
        }
        return builder.toString();
    }

    /**
     * 定义接口 - OnChangeListener
     */
    public interface OnChangeListener {
        void change(String string);
    }
}
