/*
 * Home screen: after the base setup it shows its layout, titles the bar with the app name, and its
 * two buttons each start a new screen on top, the device list or the language list.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.R;

/**
 * Launcher home: opens the device list or the language screen.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        titleView.setTitle(getString(R.string.app_name));
        findViewById(R.id.button_device).setOnClickListener(v -> startActivity(new Intent(this, DeviceActivity.class)));
        findViewById(R.id.button_language).setOnClickListener(v -> startActivity(new Intent(this, LanguageActivity.class)));
    }
}
