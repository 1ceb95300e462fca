package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Adapter.LanguageAdapter;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

/**
 * Used by [Blue Version] to display the supported language list for users to choose.
 * Users can manually switch the app's display language within this activity.
 */
public class LanguageActivity extends BaseActivity {

    /**
     * Called when the activity is creating..
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        // init UI
        initializeAppearance();
    }

    // MARK: - Init UI
    /**
     * init UI
     */
    private void initializeAppearance() {
        // Set the title bar text
        titleView.setTitle(getString(R.string.text_51));

        // Init language adapter
        LanguageAdapter adapter = new LanguageAdapter(this);
        // View and bind data
        ListView listView = findViewById(R.id.list_view_language);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Persist the language preference
                SharedPreferences preferences = getSharedPreferences("appData", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("language", adapter.dataSourceList.get(i).fileName);
                editor.apply();
                // Cache selected language
                Global.getInstance().languageModel = adapter.dataSourceList.get(i);
                // Return to the homepage
                Global.getInstance().removeForActivity(0);
                Intent intent = new Intent(LanguageActivity.this, MainActivity.class);
                startActivity(intent);

            }
        });

    }

}
