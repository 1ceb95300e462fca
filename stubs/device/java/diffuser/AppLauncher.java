// Starts the app under Robolectric with the diffuser stand-in switched on and prints what each
// screen shows: the home, then the device list with the diffuser found.
// Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
package diffuser;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        Host host = new Host();
        Diffuser diffuser = new Diffuser("C0:11:22:33:44:55", "SA_Diffuser", true, true);
        Activity home = host.launch(MainActivity.class);
        print(home);
        home.findViewById(com.VALREVIO.ChengHao.R.id.button_device).performClick();
        host.run(50);
        diffuser.advertise();
        host.run(50);
        print(host.front());
    }

    private static void print(Activity screen) {
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + text);
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
