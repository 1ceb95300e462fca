/*
 * Checkbox-like row: a 20dp icon followed by a label taken from the editLabel attribute.
 * setSelected keeps the icon in step with the view's selected state.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.R;

/**
 * 控件 - 按钮定义
 */
public class SelectView extends LinearLayout {

    private final Context context;
    /**
     * Icon that setSelected swaps between the select and not_select drawables.
     */
    private ImageView imageView;

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setGravity(Gravity.CENTER_VERTICAL);
        // Reads the EditAttr styleable; only the label text is used.
        initializeAppearance(context.obtainStyledAttributes(attrs, R.styleable.EditAttr));
    }

    /**
     * 控件外观初始化
     * @param typedArray Attrs
     */
    private void initializeAppearance(TypedArray typedArray) {
        float density = context.getResources().getDisplayMetrics().density;
        imageView = new ImageView(context);
        // 20dp square, with a 4dp gap before the label.
        LayoutParams layoutParams = new LayoutParams(Math.round(20 * density), Math.round(20 * density));
        layoutParams.setMarginEnd(Math.round(density * 4f));
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.not_select);
        addView(imageView);
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextSize(15);
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        textView.setText(typedArray.getString(R.styleable.EditAttr_editLabel));
        addView(textView);
        typedArray.recycle();
    }

    /**
     * 重写setSelected
     * @param b 是否被选中
     */
    @Override
    public void setSelected(boolean b) {
        // The super call comes first, so isSelected already matches the new icon.
        super.setSelected(b);
        imageView.setImageResource(b ? R.drawable.select : R.drawable.not_select);
    }
}
