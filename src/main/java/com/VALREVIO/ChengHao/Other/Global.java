package com.VALREVIO.ChengHao.Other;

import android.app.Activity;

import com.VALREVIO.ChengHao.BlueVersion.Data.LanguageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state: the screens in the order they were opened, and the chosen language.
 */
public class Global {
    private static Global instance;

    public final List<Activity> activities = new ArrayList<>();

    /**
     * English until BaseActivity finds a saved or system language that matches.
     */
    public LanguageModel languageModel = LanguageModel.getLanguageList().get(0);

    public static Global getInstance() {
        if (instance == null) {
            synchronized (Global.class) {
                instance = new Global();
            }
        }
        return instance;
    }

    public void addActivities(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes and drops every tracked screen from position index to the end.
     */
    public void removeForActivity(int index) {
        while (activities.size() > index) {
            activities.remove(activities.size() - 1).finish();
        }
    }
}
