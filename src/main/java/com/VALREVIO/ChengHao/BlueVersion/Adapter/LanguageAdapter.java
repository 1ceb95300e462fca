/*
 * Lists the languages from LanguageModel.getLanguageList and puts a marker image on the row whose
 * name equals the name of the languageModel held by Global's singleton. Rows are inflated once and
 * recycled through a ViewHolder. The holder builds both rounded backgrounds at inflation, and
 * getView only sets the text and the marker. Because the match is by name, changing Global's
 * language and then notifying the adapter moves the marker on the next bind.
 */
package com.VALREVIO.ChengHao.BlueVersion.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.BlueVersion.Data.LanguageModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {
    private final Context context;
    public List<LanguageModel> dataSourceList;

    public LanguageAdapter(Context context){
        this.context = context;

        this.dataSourceList = LanguageModel.getLanguageList();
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

        if (view == null){
            view = LayoutInflater.from(this.context).inflate(R.layout.item_language, viewGroup, false);
            holder = new ViewHolder(this.context, view);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        LanguageModel model = this.dataSourceList.get(i);
        holder.nameText.setText(model.name);

        // This compares by name, so a null model name throws here.
        if (model.name.equals(Global.getInstance().languageModel.name)) {
            holder.stateImage.setImageResource(R.drawable.select_round);
        }else {
            // Resource 0 clears the image, so a recycled row that was marked loses its marker. The
            // grey background set in the holder stays.
            holder.stateImage.setImageResource(0);
        }

        return view;
    }

    private static class ViewHolder{
        private final TextView nameText;
        private final ImageView stateImage;

        public ViewHolder(Context context, View view){
            this.nameText = view.findViewById(R.id.text_language_name);
            this.stateImage = view.findViewById(R.id.image_select_language);

            float density = context.getResources().getDisplayMetrics().density;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ContextCompat.getColor(context, R.color.bg_color));
            // The card corners are 10 dp and the marker corners are 9 dp. At density 3.0 these are
            // 30 px and 27 px.
            drawable.setCornerRadius(Math.round(density * 10));

            // This assumes item_language has a RelativeLayout root whose first child is a
            // RelativeLayout that takes the card background.
            RelativeLayout backgroundLayout = (RelativeLayout) view;
            RelativeLayout backLayout = (RelativeLayout) backgroundLayout.getChildAt(0);
            backLayout.setBackground(drawable);

            GradientDrawable stateDrawable = new GradientDrawable();
            stateDrawable.setColor(Color.rgb(230, 230, 230));
            stateDrawable.setCornerRadius(Math.round(density * 9));

            this.stateImage.setBackground(stateDrawable);
        }
    }
}
