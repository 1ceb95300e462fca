package com.VALREVIO.ChengHao.BlueVersion.Data;

import java.util.List;

/**
 * Oil sums for the oil panel: fog amount from two readings, days left from the timers.
 */
public class CalculateModel {

    /**
     * Takes the user's reading of the oil left: the oil used since the last reading over the
     * hours worked gives the fog amount, and the reading becomes the remainder and the last
     * reading.
     */
    public static void fogCalculate(int oilIndex, int amount) {
        AromaModel aroma = DeviceInfoModel.getInstance().getAromaModel(oilIndex);
        int used = aroma.oldOilAmount - amount;
        if (used > 0 && aroma.workTime > 0) {
            aroma.fogAmount = Math.round(used * 100f / aroma.workTime) / 100f;
        }
        aroma.remainder = amount;
        aroma.oldOilAmount = amount;
    }

    /**
     * Days the remainder lasts: each shown, switched-on timer uses its on-time, times the work
     * share of its grade or custom values, times the share of weekdays it runs on, at the fog
     * amount an hour. 0 when no timer uses oil.
     */
    public static void dayCalculate(int oilIndex) {
        DeviceInfoModel infoModel = DeviceInfoModel.getInstance();
        List<GradeModel> gradeList = infoModel.gradeModelList;
        AromaModel aroma = infoModel.getAromaModel(oilIndex);
        double perDay = 0;
        for (DeviceTimeModel time : aroma.showTimeList) {
            if (!time.timeOnOff) {
                continue;
            }
            int minutes = time.hourOff * 60 + time.minuteOff - (time.hourOn * 60 + time.minuteOn);
            if (minutes < 0) {
                // Runs past midnight.
                minutes += 24 * 60;
            }
            double work, pause;
            if (time.customGrade) {
                work = time.customWork;
                pause = time.customStop;
            } else if (time.grade >= 1 && time.grade <= gradeList.size()) {
                work = gradeList.get(time.grade - 1).work;
                pause = gradeList.get(time.grade - 1).pause;
            } else {
                continue;
            }
            int days = time.repeat.replace("0", "").length();
            if (work + pause > 0) {
                perDay += minutes / 60.0 * work / (work + pause) * days / 7.0 * aroma.fogAmount;
            }
        }
        aroma.day = perDay > 0 ? (int) (aroma.remainder / perDay) : 0;
    }
}
