/*
 * Builds the selectable languages, pairing each display name with its file name by array position.
 */
package com.VALREVIO.ChengHao.BlueVersion.Data;

import java.util.ArrayList;
import java.util.List;

public class LanguageModel {
    public String name;
    public String fileName;

    public static List<LanguageModel> getLanguageList() {
        String[] nameArray = {"English", "عربي"};
        String[] fileNameArray = {"en", "ar"};
        List<LanguageModel> languageModelList = new ArrayList<>();
        // The loop runs over nameArray, so fileNameArray needs at least as many entries or the
        // loop throws.
        for (int i = 0; i < nameArray.length; i++) {
            LanguageModel languageModel = new LanguageModel();
            languageModel.name = nameArray[i];
            languageModel.fileName = fileNameArray[i];
            languageModelList.add(languageModel);
        }
        return languageModelList;
    }
}
