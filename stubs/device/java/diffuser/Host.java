// Stand-in for the phone around the app, for the tests and the launcher: Bluetooth switched on,
// the permissions granted, MyService bound, and the screens the app starts opened, resumed and
// closed as Android would, while the clock runs.
package diffuser;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.VALREVIO.ChengHao.BlueVersion.Bluetooth.BluetoothManager;
import com.VALREVIO.ChengHao.BlueVersion.Data.DeviceInfoModel;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.Service.MyService;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class Host {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** A new host is a new process: the app's singletons start empty. */
    public Host() {
        for (Class<?> type : new Class<?>[]{Global.class, BluetoothManager.class, DeviceInfoModel.class}) {
            try {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MyService service = Robolectric.setupService(MyService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
                service.onBind(new Intent(app, MyService.class)));
    }

    /** Opens a screen as the launcher would. */
    public <T extends Activity> T launch(Class<T> screen) {
        open(new Intent(RuntimeEnvironment.getApplication(), screen));
        run(20);
        return front(screen);
    }

    /** The screen in front, as the given class. */
    public <T extends Activity> T front(Class<T> screen) {
        return screen.cast(front());
    }

    public Activity front() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** The user switches to another app and back: the screen in front is paused, stopped and resumed. */
    public void leaveAndReturn() {
        screens.get(screens.size() - 1).pause().stop().restart().resume();
        run(20);
    }

    /** Lets time pass, in 10 ms steps, as on a phone: worker threads run in real time. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 10) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            settle();
        }
    }

    private void settle() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                open(intent);
                changed = true;
            }
            boolean frontFinishing = !screens.isEmpty() && front().isFinishing();
            if (frontFinishing) {
                screens.get(screens.size() - 1).pause().stop();
            }
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (screens.get(i).get().isFinishing()) {
                    screens.remove(i).destroy();
                    changed = true;
                }
            }
            if (frontFinishing && !screens.isEmpty()) {
                screens.get(screens.size() - 1).restart().resume();
            }
        }
    }

    private void open(Intent intent) {
        if (!screens.isEmpty()) {
            screens.get(screens.size() - 1).pause().stop();
        }
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.add(Robolectric.buildActivity(screen, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
