/*
 * Shows the timers of the device's first aroma in a list under a HeaderView, and lets the user
 * add, open and edit them. The rows come from the Bluetooth device-control callback, which points
 * the TimeAdapter at that aroma's showTimeList. Tapping a row or the add button opens
 * SetWorkActivity with a DeviceTimeModel, and onRestart redraws the list on return. The adapter's
 * edit flag is switched by the header's edit and complete texts, and it decides whether a row tap
 * opens a timer or just leaves edit mode. Devices whose oilUI is "010" also get a save action that
 * sends the header's commands over Bluetooth.
 */
package com.VALREVIO.ChengHao.BlueVersion.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.BlueVersion.Adapter.TimeAdapter;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothInterface;
import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Data.AromaModel;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceTimeModel;
import com.VALREVIO.ChengHao.BlueVersion.View.HeaderView;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Used by [Blue Version] to display aroma theme details and enable users to edit timers.
 */
public class MyDeviceActivity extends BaseActivity implements View.OnClickListener {

    private TextView editText = null;
    private TextView completeText = null;
    private ImageButton addButton = null;
    private HeaderView headerView = null;
    private TimeAdapter timeAdapter = null;

    /**
     * Called when the activity is creating..
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device);
        // init UI
        initializeAppearance();
        // init Data
        initializeDataSource();
    }

    /**
     * SetWorkActivity clears and refills the aroma's showTimeList in place before finishing, so
     * redrawing here shows the edited or added timer when the adapter holds that same list.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        timeAdapter.notifyDataSetChanged();
    }

    // MARK: - Init UI
    private void initializeAppearance() {
        // Set the title bar text
        titleView.setTitle(getString(R.string.text_19));

        // The adapter is created before the header and the listeners, because the click handlers
        // and the Bluetooth callbacks all read its edit flag and dataSourceList.
        timeAdapter = new TimeAdapter(this);

        headerView = new HeaderView(this);
        editText = headerView.findViewById(R.id.text_edit);
        completeText = headerView.findViewById(R.id.text_complete);
        addButton = headerView.findViewById(R.id.button_add_time);

        ListView listView = findViewById(R.id.list_view_time);
        listView.setAdapter(timeAdapter);
        // The header takes list position 0, which is why row clicks below read dataSourceList at i
        // - 1.
        listView.addHeaderView(headerView);

        editText.setOnClickListener(this);
        completeText.setOnClickListener(this);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At most five timers may be shown. The new one is the first entry of the first
                // aroma's allTimeList whose show flag is false. If every entry is already shown,
                // the loop finds nothing and no screen opens.
                if (timeAdapter.dataSourceList.size() < 5) {
                    for (DeviceTimeModel time : deviceInfo.aromaModelList.get(0).allTimeList) {
                        if (time.show) continue;
                        Intent intent = new Intent(MyDeviceActivity.this, SetWorkActivity.class);
                        intent.putExtra("time", time);
                        startActivityForResult(intent, 1);
                        break;
                    }
                } else {
                    Toast.makeText(MyDeviceActivity.this, R.string.text_46, Toast.LENGTH_LONG).show();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In edit mode a tap only leaves edit mode: onClick with completeText sets edit to
                // false, because its id is not text_edit.
                if (timeAdapter.edit) {
                    onClick(completeText);
                    timeAdapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(MyDeviceActivity.this, SetWorkActivity.class);
                    // Position 1 is the first timer row, so i = 1 maps to dataSourceList index 0.
                    intent.putExtra("time", timeAdapter.dataSourceList.get(i - 1));
                    startActivity(intent);
                }
            }
        });

        // Devices with the 010 UI save their settings from the header view
        if (deviceInfo.oilUI.equals("010")) {
            titleView.setRightText(getString(R.string.text_43), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Send the commands one by one with a short pause in between
                    List<byte[]> datas = new ArrayList<>(headerView.saveData());
                    // The sending runs on a worker thread so the 200 ms pauses between writes
                    // don't block the UI thread. The commands were copied into a new list first,
                    // so this batch is fixed when the tap happens. An interrupt ends the loop and
                    // drops the remaining commands.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (byte[] data : datas) {
                                    BluetoothManager.getInstance().writeData(data);
                                    Thread.sleep(200);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    //关闭键盘
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard for the whole window through the decor view's token,
                    // whichever view had focus.
                    manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            });
        }
    }

    // MARK: - Init Data
    private void initializeDataSource() {
        // Device callbacks
        bluetoothManager.setDeviceControl(new BluetoothInterface.DeviceControl() {
            @Override
            public void deviceControl(byte[] data) {
                // Each device report rebinds the adapter to the first aroma's current showTimeList
                // before redrawing, rather than keeping an earlier list reference.
                AromaModel aroma = deviceInfo.aromaModelList.get(0);
                timeAdapter.dataSourceList = aroma.showTimeList;
                timeAdapter.notifyDataSetChanged();

                // With a single timer entry, the header's fan label shows the total fan level. For
                // example, totalFan 3 gives "P3", and zero or less shows the text_28 string.
                // Locale.US keeps the digits ASCII.
                if (aroma.allTimeList.size() == 1) {
                    headerView.fanView.setText(aroma.totalFan > 0 ? String.format(Locale.US,
                            "P%d", aroma.totalFan) : getString(R.string.text_28));
                }
            }
        });

        bluetoothManager.setGradeParams(new BluetoothInterface.GradeParams() {
            @Override
            public void gradeParams(byte[] data) {
                // Only redraws the list; unlike deviceControl, it does not rebind the data source.
                timeAdapter.notifyDataSetChanged();
            }
        });

        // Only devices reporting blueVersion 2.0 are sent this one-byte write when the screen
        // opens. Both callbacks are registered above before this write.
        if (deviceInfo.blueVersion == 2.0) {
            bluetoothManager.writeData(new byte[]{(byte) 0x81});
        }
    }

    /**
     * Used to override the mobile phone's native back button function.
     */
    @Override
    public void onBackPressed() {
        // Back is routed through Global.removeForActivity(2) instead of the default behaviour;
        // super.onBackPressed is not called.
        Global.getInstance().removeForActivity(2);
    }

    // Touch callback
    @Override
    public void onClick(View view) {
        // Any view other than text_edit, such as completeText, turns edit mode off. Complete is
        // visible only while editing; add and edit are visible only while not editing.
        timeAdapter.edit = (view.getId() == R.id.text_edit);
        completeText.setVisibility(timeAdapter.edit ? View.VISIBLE : View.GONE);
        addButton.setVisibility(timeAdapter.edit ? View.GONE : View.VISIBLE);
        editText.setVisibility(timeAdapter.edit ? View.GONE : View.VISIBLE);
        timeAdapter.notifyDataSetChanged();
    }
}
