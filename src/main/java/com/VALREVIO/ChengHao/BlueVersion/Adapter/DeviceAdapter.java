/*
 * Shows each DeviceModel in dataSourceList as a list row with the entry's name on a rounded
 * background. Each row view is inflated once and then recycled through a ViewHolder kept in its
 * tag. The rounded background is built only at inflation, so a recycled row only needs its text
 * updated.
 */
package com.VALREVIO.ChengHao.BlueVersion.Adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceModel;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    private final Context context;
    private final float density;

    /**
     * Callers edit this list in place; getCount and getView read it, so call notifyDataSetChanged
     * after changing it.
     */
    public final List<DeviceModel> dataSourceList = new ArrayList<>();

    public DeviceAdapter(Context context){
        this.context = context;

        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getCount() {
        return this.dataSourceList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.item_device, viewGroup, false);
            holder = new ViewHolder((RelativeLayout) view);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ContextCompat.getColor(this.context, R.color.bg_color));
            // The radius is 10 dp converted to pixels: at density 2.0 it is 20 px.
            drawable.setCornerRadius(Math.round(this.density * 10));
            holder.bgLayout.setBackground(drawable);

            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        holder.deviceNameText.setText(this.dataSourceList.get(i).name);

        return view;
    }

    /**
     * The holder depends on the item_device layout: a RelativeLayout root whose first child is a
     * LinearLayout whose first child is a TextView. Changing that child order breaks these casts.
     */
    private static class ViewHolder{
        private final LinearLayout bgLayout;
        private final TextView deviceNameText;

        public ViewHolder(RelativeLayout layout){
            this.bgLayout = (LinearLayout) layout.getChildAt(0);

            this.deviceNameText = (TextView) this.bgLayout.getChildAt(0);
        }
    }
}
