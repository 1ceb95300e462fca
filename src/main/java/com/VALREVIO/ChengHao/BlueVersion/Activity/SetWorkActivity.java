/*
 * Edits one DeviceTimeModel passed in the "time" extra: start and stop times, repeat days, and
 * either a preset grade or custom work and pause values. initializeDataSource loads the model into
 * the views and then selects grade or custom mode through onClick, which sets the picker ranges.
 * setGradeText then moves the pickers to the chosen grade's values. Saving checks the input,
 * writes the model back into the device's aroma timer lists, sends it with writeData and closes
 * the screen.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Data.AromaModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.GradeModel;
import com.VALREVIO.ChengHao.CustomView.SelectView;
import com.VALREVIO.ChengHao.CustomView.WeekView;
import com.VALREVIO.ChengHao.R;

/**
 * Used by [Blue Version] to display and configure scheduling parameters.
 */
public class SetWorkActivity extends BaseActivity implements View.OnClickListener {

    private TimePicker startTimePicker = null;
    private TimePicker stopTimePicker = null;
    private WeekView weekView = null;
    private TextView gradeText = null;
    private Button addButton = null;
    private Button subButton = null;
    private SelectView gradeView = null;
    private SelectView customView = null;
    private NumberPicker workPicker = null;
    private NumberPicker stopPicker = null;

    /**
     * The model being edited, read from the intent. The save action puts this object into the
     * aroma's timer list.
     */
    private DeviceTimeModel timeModel = null;

    /**
     * Called when the activity is creating..
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_work);
        // init UI
        initializeAppearance();
        // init Data
        initializeDataSource();
    }

    // MARK: - Init UI
    private void initializeAppearance() {
        // Set the title bar text
        titleView.setTitle(getString(R.string.text_42));
        titleView.setRightText(getString(R.string.text_43), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save settings
                // 保存设置
                timeModel.hourOn = startTimePicker.getHour();
                timeModel.minuteOn = startTimePicker.getMinute();
                timeModel.hourOff = stopTimePicker.getHour();
                timeModel.minuteOff = stopTimePicker.getMinute();
                // Rejected only when both times are 00:00; for example, 00:00 to 08:00 passes this
                // check.
                if (timeModel.hourOn <= 0 && timeModel.minuteOn <= 0
                        && timeModel.hourOff <= 0 && timeModel.minuteOff <= 0) {
                    Toast.makeText(SetWorkActivity.this, R.string.text_45, Toast.LENGTH_LONG).show();
                } else if (!weekView.getWeek().equals("0000000")) {
                    timeModel.repeat = weekView.getWeek();
                    timeModel.timeOnOff = true;
                    timeModel.show = true;
                    timeModel.grade = Integer.parseInt(gradeText.getText().toString());
                    // Custom work and pause are stored only in custom mode. In grade mode, the
                    // values already in the model are kept.
                    if (timeModel.customGrade) {
                        timeModel.customWork = workPicker.getValue();
                        timeModel.customStop = stopPicker.getValue();
                    }

                    // aroma and index are 1-based, so aroma 1 with index 3 replaces slot 2 of the
                    // first aroma's allTimeList. showTimeList is then rebuilt in place from the
                    // entries flagged show, in allTimeList order.
                    AromaModel aroma = deviceInfo.aromaModelList.get(timeModel.aroma - 1);
                    aroma.allTimeList.set(timeModel.index - 1, timeModel);
                    aroma.showTimeList.clear();
                    for (DeviceTimeModel time : aroma.allTimeList) {
                        if (time.show) {
                            aroma.showTimeList.add(time);
                        }
                    }

                    // The model is sent only after the local lists are updated, and the screen
                    // closes right after.
                    timeModel.writeData();

                    finish();
                } else {
                    Toast.makeText(SetWorkActivity.this, R.string.text_44, Toast.LENGTH_LONG).show();
                }
            }
        });

        startTimePicker = findViewById(R.id.time_picker_start);
        stopTimePicker = findViewById(R.id.time_picker_stop);
        weekView = findViewById(R.id.week_view);
        gradeText = findViewById(R.id.text_grade);
        addButton = findViewById(R.id.button_add);
        subButton = findViewById(R.id.button_sub);
        gradeView = findViewById(R.id.select_view_grade);
        customView = findViewById(R.id.select_view_custom);
        workPicker = findViewById(R.id.number_picker_work);
        stopPicker = findViewById(R.id.number_picker_stop);

        // Devices without custom support hide the custom selector and the first child of the grade
        // selector.
        if (!deviceInfo.custom) {
            gradeView.getChildAt(0).setVisibility(View.GONE);
            customView.setVisibility(View.GONE);
        }

        startTimePicker.setIs24HourView(true);
        stopTimePicker.setIs24HourView(true);

        addButton.setOnClickListener(this);
        subButton.setOnClickListener(this);
        gradeView.setOnClickListener(this);
        customView.setOnClickListener(this);
    }

    // MARK: - Init Data
    private void initializeDataSource() {
        // Every later step reads this model, so the "time" extra must be present.
        timeModel = (DeviceTimeModel) getIntent().getSerializableExtra("time");

        startTimePicker.setHour(timeModel.hourOn);
        startTimePicker.setMinute(timeModel.minuteOn);
        stopTimePicker.setHour(timeModel.hourOff);
        stopTimePicker.setMinute(timeModel.minuteOff);
        weekView.setWeek(timeModel.repeat);
        // A stored grade of 0 or less is shown as 1, so setGradeText's index value - 1 starts at
        // 0.
        gradeText.setText(String.valueOf(Math.max(timeModel.grade, 1)));

        // Selecting the mode first sets the picker ranges. The custom values are applied after it
        // because a NumberPicker keeps its value within its current range. In grade mode,
        // setGradeText has already placed the grade's values.
        onClick(timeModel.customGrade?customView:gradeView);
        if (timeModel.customGrade) {
            workPicker.setValue(timeModel.customWork);
            stopPicker.setValue(timeModel.customStop);
        }
    }

    @Override
    public void onClick(View view) {
        // The current grade is taken from the displayed text, which is also the value that
        // switching back to grade mode restores.
        int grade = Integer.parseInt(gradeText.getText().toString());
        // Plus and minus change the grade by one. The enabled states set by setGradeText keep it
        // between 1 and maxGrade.
        if (view.getId() == R.id.button_sub || view.getId() == R.id.button_add) {
            if (view.getId() == R.id.button_add) {
                grade += 1;
            } else {
                grade -= 1;
            }
            setGradeText(grade);
        } else {
            // Any other view is one of the two mode selectors. Custom mode enables only the work
            // and stop pickers, grade mode enables only the plus and minus buttons, and the grade
            // text is greyed out in custom mode.
            timeModel.customGrade = view.getId() == R.id.select_view_custom;
            gradeView.setSelected(view.getId() == R.id.select_view_grade);
            customView.setSelected(view.getId() == R.id.select_view_custom);
            addButton.setEnabled(view.getId() == R.id.select_view_grade);
            subButton.setEnabled(view.getId() == R.id.select_view_grade);
            workPicker.setEnabled(view.getId() == R.id.select_view_custom);
            stopPicker.setEnabled(view.getId() == R.id.select_view_custom);
            gradeText.setTextColor(ContextCompat.getColor(this, view.getId() == R.id.select_view_grade?R.color.text_black:R.color.normal_color));
            if (view.getId() == R.id.select_view_grade) {
                // In grade mode the picker ranges span all presets: the first grade seeds min and
                // max, and later ones widen them. For example, work values 10, 30 and 20 give a
                // range of 10 to 30. An empty gradeModelList leaves both ranges at 0 to 0.
                int workMin = 0, workMax = 0, stopMin = 0, stopMax = 0;
                for (int i = 0; i < deviceInfo.gradeModelList.size(); i++) {
                    GradeModel gradeModel = deviceInfo.gradeModelList.get(i);
                    workMin = i == 0 ? gradeModel.work : Math.min(workMin, gradeModel.work);
                    workMax = i == 0 ? gradeModel.work : Math.max(workMax, gradeModel.work);
                    stopMin = i == 0 ? gradeModel.pause : Math.min(stopMin, gradeModel.pause);
                    stopMax = i == 0 ? gradeModel.pause : Math.max(stopMax, gradeModel.pause);
                }
                workPicker.setMinValue(workMin);
                workPicker.setMaxValue(workMax);
                stopPicker.setMinValue(stopMin);
                stopPicker.setMaxValue(stopMax);
                // This runs after plus and minus were enabled above, so it narrows them to the
                // valid grade bounds and moves the pickers to the grade's preset.
                setGradeText(grade);
            } else {
                // Custom mode uses the device's own limits for work and pause.
                workPicker.setMinValue(deviceInfo.customOnMin);
                workPicker.setMaxValue(deviceInfo.customOnMax);
                stopPicker.setMinValue(deviceInfo.customOffMin);
                stopPicker.setMaxValue(deviceInfo.customOffMax);
            }
        }
    }

    private void setGradeText(int value) {
        gradeText.setText(String.valueOf(value));
        // Minus is turned off at grade 1 and plus at maxGrade.
        subButton.setEnabled(value > 1);
        addButton.setEnabled(value < deviceInfo.maxGrade);

        // Grades are 1-based: grade 2 reads element 1 of gradeModelList and puts its work and
        // pause into the pickers.
        GradeModel gradeModel = deviceInfo.gradeModelList.get(value - 1);
        workPicker.setValue(gradeModel.work);
        stopPicker.setValue(gradeModel.pause);
    }

}
