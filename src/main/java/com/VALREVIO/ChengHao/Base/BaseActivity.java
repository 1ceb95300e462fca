/*
 * Base screen for the app's activities. In onCreate it makes the status bar transparent, applies
 * the saved language, records itself in Global's activity list and registers a Bluetooth
 * connection listener that calls two overridable hooks. Its setContentView wraps each subclass
 * layout in a root RelativeLayout: a fixed title bar sits below the status bar, the layout sits
 * below the title bar, and a centred, hidden progress bar sits on top. Subclasses must call
 * setContentView before they use titleView, progressBar or density. Back navigation and the
 * disconnect hook both act on Global's activity list by index.
 */
package com.VALREVIO.ChengHao.Base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.VALREVIO.ChengHao.BlueVersion.Activity.DeviceActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.LanguageModel;
import com.VALREVIO.ChengHao.CustomView.TitleBarView;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set only in setContentView, so it is null until a subclass calls it. The same holds for
     * density and progressBar.
     */
    protected TitleBarView titleView;
    protected float density;
    protected ProgressBar progressBar;
    protected BluetoothManager bluetoothManager;
    protected DeviceInfoModel deviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags are set before super.onCreate so the layout extends under the transparent
        // status bar. This is why setContentView adds the status-bar height as a top margin.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this runs before the
        // subclass's setContentView call.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before any layout is inflated, so strings in those layouts resolve in the chosen
        // locale.
        initializeLanguage();
        Global.getInstance().addActivities(this);
        bluetoothManager = BluetoothManager.getInstance();
        deviceInfo = DeviceInfoModel.getInstance();
        // Subclasses react to connection changes by overriding bluetoothConnectSuccess and
        // bluetoothDisconnect instead of registering their own listener.
        bluetoothManager.setBluetoothConnect(new BluetoothInterface.BluetoothConnect() {
            @Override
            public void connectionState(boolean state) {
                if (state) {
                    bluetoothConnectSuccess();
                } else {
                    bluetoothDisconnect();
                }
            }
        });
    }

    /**
     * Does nothing by default. CheckPasswordActivity overrides it to send the login frame.
     */
    public void bluetoothConnectSuccess() {

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        density = getResources().getDisplayMetrics().density;
        RelativeLayout rootView = new RelativeLayout(this);
        rootView.setBackgroundColor(getColor(R.color.main_color));
        // This is the View overload, which is not overridden here, so there is no recursion. It
        // replaces the content just set from the resource ID, and the layout is inflated again
        // further down.
        setContentView(rootView);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //导航栏
        titleView = new TitleBarView(this);
        // The title bar is 55 dp converted to pixels: density 3.0 gives 165 px.
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(density * 55.0f));
        // The system status-bar height in pixels, used as the title bar's top margin because the
        // window draws under the status bar.
        int resourceId = this.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height= this.getResources().getDimensionPixelSize(resourceId);
        titleLayoutParams.setMargins(0, height, 0, 0);
        titleView.setLayoutParams(titleLayoutParams);
        // MainActivity gets no back action on the title bar's left control. Every other screen
        // routes that control to onBackPressed.
        if (!getClass().equals(MainActivity.class)) {
            titleView.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        rootView.addView(titleView);
        View mainView = layoutInflater.inflate(layoutResID, null);
        // MainActivity's content gets no background of its own, so the root's main_color shows
        // through. Other screens get white.
        if (!getClass().equals(MainActivity.class)) {
            mainView.setBackgroundColor(getColor(R.color.white));
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Content starts below both the title bar and the status bar: with density 3.0 and a 72 px
        // status bar, the top margin is 165 + 72 = 237 px.
        layoutParams.setMargins(0, Math.round(density * 55.0f) + height, 0, 0);
        rootView.addView(mainView, layoutParams);
        // Added last so it draws over the content. It stays hidden until showLoading is called.
        progressBar = new ProgressBar(this);
        progressBar.setProgressTintMode(PorterDuff.Mode.MULTIPLY);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.main_color), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootView.addView(progressBar, progressLayoutParams);
    }

    @Override
    public void onBackPressed() {
        // Global's list decides what happens. With more than one tracked activity, the last index
        // goes to removeForActivity. With only one, index 0 is removed and the process exits.
        // super.onBackPressed is not called.
        if (Global.getInstance().activities.size() > 1) {
            Global.getInstance().removeForActivity(Global.getInstance().activities.size() - 1);
        } else {
            Global.getInstance().removeForActivity(0);
            System.exit(0);
        }
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // Only DeviceActivity's spinner hides itself after 1000 ms, so other screens must call
        // dismissLoading. The Handler is bound to the calling thread's looper.
        if (getClass().equals(DeviceActivity.class)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                }
            }, 1000);
        }
    }

    public void dismissLoading() {
        progressBar.setVisibility(View.GONE);
    }

    public void bluetoothDisconnect() {
        // Passes the fixed index 2 to Global.removeForActivity. Subclasses can override this hook.
        Global.getInstance().removeForActivity(2);
    }

    private void initializeLanguage() {
        Global global = Global.getInstance();
        SharedPreferences sharedPreferences = getSharedPreferences("appData", Context.MODE_PRIVATE);
        // The saved language code, defaulting to the device locale's language. It is only applied
        // if it matches a LanguageModel fileName.
        String fileName = sharedPreferences.getString("language", getResources().getConfiguration().locale.getLanguage());
        List<LanguageModel> languageList = LanguageModel.getLanguageList();
        for (LanguageModel languageModel: languageList) {
            // The first match wins. With no match, global.languageModel keeps whatever value it
            // already had.
            if (languageModel.fileName.equals(fileName)) {
                global.languageModel = languageModel;
                break;
            }
        }
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The chosen model's fileName serves as the locale's language code, with no country.
        Locale locale = new Locale(global.languageModel.fileName, "");
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, dm);
    }
}
