/*
 * Shared setup for the UI tests: a fresh Host before each test, and helpers that reach a diffuser
 * the way a user does. Each helper taps a view or list row in the front screen, then lets the host
 * run queued work for a set amount so the caller's checks see the results.
 */
package com.VALREVIO.ChengHao;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.VALREVIO.ChengHao.BlueVersion.Activity.CheckPasswordActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MainActivity;
import com.VALREVIO.ChengHao.BlueVersion.Activity.MyDeviceActivity;
import com.VALREVIO.ChengHao.CustomView.EditView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import diffuser.Diffuser;
import diffuser.Host;

/** A phone with the app, and the steps a user takes to reach a diffuser. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Host host;

    @Before
    public void startPhone() {
        host = new Host();
    }

    protected void openDeviceList() {
        host.launch(MainActivity.class).findViewById(R.id.button_device).performClick();
        // Each step ends with host.run so work the tap posted has run before the caller checks
        // anything.
        host.run(50);
    }

    protected void tapRow(int listId, int position) {
        ListView list = host.front().findViewById(listId);
        // No row view is passed; the position doubles as the row id.
        list.performItemClick(null, position, position);
        host.run(50);
    }

    /** The title bar BaseActivity puts above the front screen's content. */
    protected ViewGroup titleBar() {
        // Depends on BaseActivity's layout: the content view's first child is its root, whose
        // first child is the title bar.
        ViewGroup root = (ViewGroup) ((ViewGroup) host.front().findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) root.getChildAt(0);
    }

    /** Taps the title bar's right button. */
    protected void clickTitleRight() {
        ViewGroup title = titleBar();
        // The right button is the title bar's last child.
        title.getChildAt(title.getChildCount() - 1).performClick();
        host.run(50);
    }

    protected void click(int id) {
        click(host.front(), id);
    }

    protected void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
        host.run(50);
    }

    /** Finds the diffuser, enters the password and taps OK. */
    protected void enterPassword(Diffuser diffuser, String password) {
        openDeviceList();
        diffuser.advertise();
        tapRow(R.id.list_view_device, 0);
        CheckPasswordActivity check = host.front(CheckPasswordActivity.class);
        ((EditView) check.findViewById(R.id.edit_view_password)).setText(password);
        // Ticks "remember".
        click(R.id.select_view_password);
        click(R.id.button_ok);
        // The longer run covers the connect and the password exchange with the diffuser.
        host.run(1000);
    }

    protected MyDeviceActivity login(Diffuser diffuser) {
        enterPassword(diffuser, diffuser.password);
        MyDeviceActivity screen = host.front(MyDeviceActivity.class);
        // Fails the test here if the password did not lead to the device screen.
        assertNotNull(screen);
        return screen;
    }
}
