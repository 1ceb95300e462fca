/*
 * Shows a round gauge of oil or battery level: a wave image stacked over a coloured bar, a centred
 * percentage label, and a hollow ring image drawn over everything. setOilAmount works out a
 * fraction from an AromaModel or from the shared DeviceInfoModel battery state. It sizes the bar
 * to that share of the view's height and switches images and colours at a 10% threshold. The
 * constructor builds the children first, because setOilAmount reads bottomView, textView and
 * wavyImageView.
 */
package com.VALREVIO.ChengHao.BlueVersion.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.VALREVIO.ChengHao.BlueVersion.Data.AromaModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.R;

public class OilRoundView extends RelativeLayout {

    private final Context context;

    private TextView textView;
    /**
     * Coloured bar at the bottom of the stack; its height is the visible fill level.
     */
    private View bottomView;
    private ImageView wavyImageView;

    public OilRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initializeAppearance();
    }

    private void initializeAppearance() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(linearLayout);

        wavyImageView = new ImageView(context);
        // Height 0 with weight 1, so the wave image takes whatever height the bar leaves above it.
        wavyImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        linearLayout.addView(wavyImageView);

        bottomView = new View(context);
        // Starts 1 px tall; setOilAmount later sets the real height.
        bottomView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        linearLayout.addView(bottomView);

        textView = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(textParams);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16);
        addView(textView);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setImageResource(R.drawable.round_hollow);
        // Added last so the ring draws over the bar, the wave and the label.
        addView(imageView);
    }

    public void setOilAmount(AromaModel aromaModel) {
        DeviceInfoModel deviceInfoModel = DeviceInfoModel.getInstance();
        // With a zero total and battery off, nothing is updated and the view keeps its previous
        // look.
        if (aromaModel.total > 0 || deviceInfoModel.battery) {
            // Fraction of oil left, e.g. remainder 30 of total 120 gives 0.25; a zero total gives 0.
            float fraction = aromaModel.total > 0 ? (float) aromaModel.remainder / aromaModel.total : 0;
            // With both battery flags set, the battery level replaces the oil fraction; for
            // example, batteryAmount 40 gives 0.4.
            if (deviceInfoModel.battery && deviceInfoModel.roundBattery) {
                fraction = deviceInfoModel.batteryAmount / 100f;
            }
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            ViewGroup.LayoutParams bottomParams = bottomView.getLayoutParams();
            // Bar height is the view height times the fraction, truncated; for example, 200 px ×
            // 0.25 gives 50 px.
            bottomParams.height = (int) (layoutParams.height * fraction);
            bottomView.setLayoutParams(bottomParams);
            // Truncated, not rounded: a fraction of 0.257 shows as 25%.
            int percent = (int) (fraction * 100);
            textView.setText(percent + "%");
            // Above 0.84 the wave image is stretched to fill its space; below that it keeps its
            // ratio and sits at the bottom, on the bar.
            wavyImageView.setScaleType(fraction > 0.84 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_END);
            // At 10% or less, the red images and colours are used; for example, 10% is red and 11%
            // is normal.
            wavyImageView.setImageResource(percent > 10 ? R.drawable.oil_waves : R.drawable.oil_waves_red);
            bottomView.setBackgroundColor(percent > 10 ? Color.argb(255, 25, 65, 138) : Color.argb(255, 255, 96, 87));
            setBackgroundColor(percent > 10 ? Color.argb(127, 25, 65, 138) : Color.argb(255, 228, 219, 214));
        }
    }
}
