/*
 * Title bar in the main colour whose parts are added on demand. setTitle adds a centred title,
 * setLeftOnClickListener adds a back arrow, and setRightText or setRightImage adds a clickable
 * item at the end. Each of these calls adds new child views, so calling one twice stacks a second
 * copy. Only the constructor that takes attributes sets the 55dp height and the 15dp side padding.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

/**
 * 自定义控件 - TitleBar
 */
public class TitleBarView extends RelativeLayout {

    private final Context context;
    /**
     * Display density, cached for converting dp to px.
     */
    private final float density;

    /**
     * The code-only constructor sets just the background, with no fixed height or padding.
     */
    public TitleBarView(Context context) {
        super(context);
        this.context = context;
        this.density = getResources().getDisplayMetrics().density;
        setBackgroundColor(ContextCompat.getColor(context, R.color.main_color));
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.density = getResources().getDisplayMetrics().density;
        // Full width, 55dp high.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(density * 55f));
        setLayoutParams(layoutParams);
        setPadding(Math.round(density * 15), 0, Math.round(density * 15), 0);
        setBackgroundColor(ContextCompat.getColor(context, R.color.main_color));
    }

    /**
     * 设置标题
     * @param title 标题
     */
    public void setTitle(String title) {
        TextView tv_title = new TextView(context);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv_title.setLayoutParams(titleParams);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTextSize(18);
        tv_title.setText(title);
        addView(tv_title);
    }

    /**
     * 设置顶部左端按钮 - 默认返回按钮
     * @param listener OnClickListener
     */
    public void setLeftOnClickListener(View.OnClickListener listener) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // Touch area 25dp wide and full height; with no alignment rule it sits at the start of the
        // bar.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Math.round(density * 25f), ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setOnClickListener(listener);
        addView(relativeLayout);

        LayoutParams arrowParams = new LayoutParams(Math.round(density * 10f), Math.round(density * 18));
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The arrow sits at the end of its touch area, the side nearest the title.
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_END);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(arrowParams);
        imageView.setImageResource(R.drawable.back);
        // With the "ar" language file the arrow is turned 180° to suit right-to-left reading.
        if (Global.getInstance().languageModel.fileName.equals("ar")) {
            imageView.setRotation(180f);
        }
        relativeLayout.addView(imageView);
    }

    /**
     * 设置顶部右端按钮 - 文字样式
     * @param text 文字
     * @param listener OnClickListener
     */
    public void setRightText(String text, View.OnClickListener listener) {
        // The container comes from addRightLayout; the text is centred vertically in it.
        RelativeLayout relativeLayout = addRightLayout(listener);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView textView = new TextView(context);
        textView.setLayoutParams(textParams);
        textView.setTextSize(16);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        relativeLayout.addView(textView);
    }

    /**
     * 设置顶部右端按钮 - 图标样式
     * @param drawable R
     * @param listener OnClickListener
     */
    public void setRightImage(int drawable, View.OnClickListener listener) {
        // Same container as setRightText, holding a 20dp icon instead of text.
        RelativeLayout relativeLayout = addRightLayout(listener);
        LayoutParams imageParams = new LayoutParams(Math.round(density * 20f), Math.round(density * 20f));
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(imageParams);
        imageView.setImageResource(drawable);
        relativeLayout.addView(imageView);
    }

    /**
     * 设置顶部右端按钮 Layout布局
     * @param listener OnClickListener
     */
    private RelativeLayout addRightLayout(View.OnClickListener listener) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(layoutParams);
        // This 15dp end padding comes on top of the bar's own padding.
        relativeLayout.setPadding(0, 0, Math.round(density * 15f), 0);
        relativeLayout.setOnClickListener(listener);
        addView(relativeLayout);
        return relativeLayout;
    }
}
