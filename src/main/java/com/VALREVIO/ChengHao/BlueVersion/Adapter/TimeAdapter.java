/*
 * Shows DeviceTimeModel schedules as rows. Each row has an index label, an on/off toggle, a week
 * repeat view, the time, and the work and pause seconds. The edit flag swaps the toggle for a
 * delete button. Delete calls deleteTime on the model, removes it from the list and refreshes.
 * Toggling or changing the week stores the value on the bound model and calls writeData. Only the
 * last row gets rounded bottom corners and no divider, so the rows together look like one card
 * whose bottom edge is rounded.
 */
package com.VALREVIO.ChengHao.BlueVersion.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.GradeModel;
import com.VALREVIO.ChengHao.CustomView.WeekView;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TimeAdapter extends BaseAdapter {
    /**
     * Read in getView, so a change only shows after notifyDataSetChanged.
     */
    public boolean edit;
    public final Context context;

    public List<DeviceTimeModel> dataSourceList;

    public TimeAdapter(Context context){
        this.context = context;

        this.dataSourceList = new ArrayList<>();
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null){
            view = LayoutInflater.from(this.context).inflate(R.layout.item_time, viewGroup, false);
            holder = new ViewHolder(this.context, view);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        // 设置 背景圆角
        float radius;
        // The radius is recomputed on every bind because a recycled view may have been the last
        // row before. Example: with density 3.0 the last row gets 30 px and every other row gets
        // 0.
        if (i == this.dataSourceList.size() - 1){
            radius = 10 * this.context.getResources().getDisplayMetrics().density;
        }else{
            radius = 0;
        }
        // The eight values are x/y pairs for top-left, top-right, bottom-right and bottom-left.
        // Only the bottom two corners are rounded.
        holder.drawable.setCornerRadii(new float[]{0,0,0,0,radius,radius,radius,radius});

        // 是否显示分割线
        holder.lineView.setVisibility(i == this.dataSourceList.size() - 1 ? View.GONE : View.VISIBLE);

        holder.subButton.setVisibility(this.edit ? View.VISIBLE : View.GONE);
        holder.timeOnOff.setVisibility(this.edit ? View.GONE : View.VISIBLE);

        // This binds the model that the holder's toggle and week listeners will write to.
        holder.setTimeModel(this.dataSourceList.get(i));

        // A new listener is set on every bind so it captures this row's position.
        // notifyDataSetChanged rebinds the remaining rows, so their listeners get the shifted
        // positions.
        holder.subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataSourceList.get(i).deleteTime();
                dataSourceList.remove(i);

                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * The listeners are created once in the constructor and read the timeModel field. They
     * therefore always act on whichever model was bound most recently.
     */
    private static class ViewHolder{
        private final Context context;

        private final WeekView weekView;
        private final TextView modeText;
        private final TextView timeText;
        private final TextView workText;
        private final ImageButton timeOnOff;
        private final View lineView;
        private final ImageButton subButton;

        /**
         * Kept so getView can change the corner radii for each position without building a new
         * drawable.
         */
        private final GradientDrawable drawable;
        private DeviceTimeModel timeModel;

        public ViewHolder(Context context, View view){
            this.context = context;

            this.weekView = view.findViewById(R.id.week_view);
            this.modeText = view.findViewById(R.id.text_mode);
            this.timeText = view.findViewById(R.id.text_time);
            this.workText = view.findViewById(R.id.text_work);
            this.timeOnOff = view.findViewById(R.id.button_on_off);
            this.lineView = view.findViewById(R.id.view_line);
            this.subButton = view.findViewById(R.id.button_sub_time);

            this.drawable = new GradientDrawable();
            this.drawable.setColor(ContextCompat.getColor(context, R.color.bg_color));

            ((LinearLayout) ((RelativeLayout) view).getChildAt(0)).setBackground(this.drawable);

            // WeekView reports the new repeat value; it is stored on the bound model and written
            // at once.
            this.weekView.listener = new WeekView.OnChangeListener() {
                @Override
                public void change(String repeat) {
                    timeModel.repeat = repeat;
                    timeModel.writeData();
                }
            };

            this.timeOnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The selected state is flipped first, and the model takes the new state.
                    // Selected becomes true while the model turns on.
                    view.setSelected(!view.isSelected());

                    timeModel.timeOnOff = view.isSelected();
                    timeModel.writeData();
                }
            });
        }

        public void setTimeModel(DeviceTimeModel timeModel){
            this.timeModel = timeModel;

            // Example: index 3 gives the text_18 string followed by " 3".
            this.modeText.setText(String.format(Locale.US, "%s %d", this.context.getString(R.string.text_18), this.timeModel.index));
            this.timeOnOff.setSelected(this.timeModel.timeOnOff);

            this.weekView.setWeek(this.timeModel.repeat);
            this.timeText.setText(this.timeModel.getTimeString());

            // The trailing space separates the title from the seconds. The length check below
            // counts this space as the +1.
            String workTitle = String.format(Locale.US, "%s ", this.context.getString(R.string.text_16));
            String pauseTitle = String.format(Locale.US, "%s", this.context.getString(R.string.text_17));
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(workTitle);
            if (this.timeModel.customGrade){
                // Example: customWork 30 and customStop 10 give the work title, then "30s  ", the
                // pause title and " 10s".
                spannableStringBuilder.append(String.format(Locale.US, "%ds  %s %ds", this.timeModel.customWork, pauseTitle, this.timeModel.customStop));
            }else{
                List<GradeModel> gradeModelList = DeviceInfoModel.getInstance().gradeModelList;
                // Grade is 1-based: grade 1 reads entry 0, and grade 0 or below is clamped to
                // entry 0. A grade past the list end appends nothing.
                int grade = Math.max(this.timeModel.grade - 1, 0);
                if (gradeModelList.size() > 0 && grade < gradeModelList.size()){
                    GradeModel gradeModel = gradeModelList.get(grade);
                    spannableStringBuilder.append(String.format(Locale.US, "%ds  %s %ds", gradeModel.work, pauseTitle, gradeModel.pause));
                }
            }

            // Longer than workTitle only when seconds were appended. Only then are both titles
            // greyed and the text set; otherwise workText is cleared, so a reused row shows no old
            // seconds.
            if (spannableStringBuilder.length() > context.getString(R.string.text_16).length() + 1){
                ForegroundColorSpan workSpan = new ForegroundColorSpan(Color.rgb(154, 154, 146));
                // Each span greys exactly one title's characters. The work title starts at 0
                // because the builder began with it.
                int start = spannableStringBuilder.toString().indexOf(workTitle);
                spannableStringBuilder.setSpan(workSpan, start,start + workTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan pauseSpan = new ForegroundColorSpan(Color.rgb(154, 154, 146));
                start = spannableStringBuilder.toString().indexOf(pauseTitle);
                spannableStringBuilder.setSpan(pauseSpan, start,start + pauseTitle.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                workText.setText(spannableStringBuilder);
            } else {
                workText.setText("");
            }


        }
    }
}
