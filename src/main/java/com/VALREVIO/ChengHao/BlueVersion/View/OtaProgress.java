/*
 * Draws a circular progress ring for an update and shows the percentage as text in its centre.
 * setProgress stores the value as a 0–1 fraction, updates the label and calls invalidate. onDraw
 * then paints a full background ring and a foreground arc that runs clockwise from the top.
 */
package com.VALREVIO.ChengHao.BlueVersion.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.R;

import java.util.Locale;

public class OtaProgress extends RelativeLayout {
    /**
     * Fraction from 0 to 1, derived from the 0–100 value given to setProgress.
     */
    private float progress;
    private final Paint paint;
    private final Paint bgPaint;

    private final TextView textView;

    public OtaProgress(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // A non-null background, even a transparent one, lets this ViewGroup run onDraw.
        setBackgroundColor(Color.TRANSPARENT);
        float density = context.getResources().getDisplayMetrics().density;
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        // Both paints use a 10dp stroke; onDraw insets the ring by half of it.
        bgPaint.setStrokeWidth(density * 10f);
        bgPaint.setColor(ContextCompat.getColor(context, R.color.main_color));
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density * 10f);
        paint.setColor(ContextCompat.getColor(context, R.color.text_black));
        textView = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(20f);
        textView.setTextColor(context.getColor(R.color.text_black));
        textView.setText("0%");
        addView(textView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets by half the stroke so the ring stays inside the bounds; with a 30 px stroke it
        // spans from 15 to width − 15.
        float left = paint.getStrokeWidth() / 2f;
        float right = getWidth() - paint.getStrokeWidth() / 2f;
        float bottom = getHeight() - paint.getStrokeWidth() / 2f;
        canvas.drawArc(left, left, right, bottom, 0f, 360f, false, bgPaint);
        // Starts at −90°, the top, and sweeps 360 × progress degrees; a progress of 0.25 sweeps
        // 90°.
        canvas.drawArc(left, left, getWidth() - paint.getStrokeWidth() / 2f, getHeight() - paint.getStrokeWidth() / 2f, -90f, 360f * progress, false, paint);
    }

    public void setProgress(float progress) {
        this.progress = progress / 100.0f;
        // The label rounds to a whole number, so 42.6 shows "43%"; Locale.US keeps the digit
        // format fixed.
        textView.setText(String.format(Locale.US, "%.0f%%", progress));
        invalidate();
    }
}
