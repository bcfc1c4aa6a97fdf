package com.dalrovo.english;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrovo.backend.Backend;
import com.dalrovo.backend.Device;
import com.dalrovo.english.user.User;
import com.dalrovo.english.widget.NumericalKeyboard;
import com.dalrovo.english.www.YunAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The app as a user runs it: on its Robolectric device against the backend stand-in, which each
 * test class starts over its own copy of the shipped data (one JVM per class, see the pom).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PHONE = "13912345678";
    protected static final String PASSWORD = "246810";
    protected static Backend backend;
    protected Device device;

    /** A copy of the shipped data; the class may edit it before the backend starts. */
    protected static File copyData() throws Exception {
        return Device.copyData(new File("stubs/data"));
    }

    protected static void startBackend(File data) throws Exception {
        backend = Device.startBackend(data);
    }

    /**
     * Test data only: a registered user, with a paid order for the product when it is not null
     * (and the level chosen, when that is not null).
     */
    protected static void addUser(File data, String product, String level) throws Exception {
        addUser(data, PHONE, product, level);
    }

    protected static void addUser(File data, String phone, String product, String level) throws Exception {
        File file = new File(data, "backend.json");
        JsonObject json = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!json.get("users").toString().contains(phone)) {
            JsonObject user = new JsonObject();
            user.addProperty("phone_number", phone);
            user.addProperty("password", PASSWORD);
            json.getAsJsonArray("users").add(user);
        }
        if (product != null) {
            JsonObject order = new JsonObject();
            order.addProperty("order_id", "ORDER-" + phone + "-" + json.getAsJsonArray("orders").size());
            order.addProperty("phone_number", phone);
            order.addProperty("product", product);
            order.addProperty("description", "甜甜圈英语90天训练营");
            if (level != null) order.addProperty("level", level);
            order.addProperty("payment_time", "2026-12-0" + (1 + json.getAsJsonArray("orders").size()) + " 09:30:00");
            order.addProperty("expire_time", "2027-03-01 09:30:00");
            order.addProperty("payment_id", "PAY-1");
            json.getAsJsonArray("orders").add(order);
        }
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) backend.stop();
    }

    @Before
    public void newDevice() throws Exception {
        // a new app process: the User singleton of an earlier test would hold its context
        Field instance = User.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        YunAdapter.logout();
        device = new Device();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stored login that the splash screen's auto-login uses. */
    protected void rememberLogin() {
        rememberLogin(PHONE);
    }

    protected void rememberLogin(String phone) {
        app().getSharedPreferences("USER", Context.MODE_PRIVATE).edit()
                .putString("phone_number", phone).putString("password", PASSWORD).commit();
    }

    /** Starts the app from its launcher and waits for the home screen. */
    protected IndexActivity startApp() throws Exception {
        device.launch();
        return await(IndexActivity.class, 60000);
    }

    protected <T extends Activity> T await(Class<T> type, long millis) throws Exception {
        if (!device.runUntil(() -> type.isInstance(device.top()), millis)) {
            throw new AssertionError("expected " + type.getSimpleName() + " but at " + device.top()
                    + " showing " + Device.texts(device.top()) + ", last toast " + lastToast());
        }
        return type.cast(device.top());
    }

    protected void await(BooleanSupplier condition, long millis) throws Exception {
        if (!device.runUntil(condition, millis)) throw new AssertionError("condition not reached");
    }

    protected void click(View view) throws Exception {
        view.performClick();
        device.step();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses OK on the remote with the focus on the view. */
    protected void press(Dialog dialog, View view) throws Exception {
        view.requestFocus();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        device.step();
    }

    /** Back pressed and released on the activity itself, as when the press is quick and the dialog it opens has no focus yet. */
    protected void pressBack(Activity activity) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        device.step();
    }

    /** Types digits on the dialog's numeric keyboard with the remote, then presses its action key. */
    protected void type(Dialog dialog, String digits) throws Exception {
        NumericalKeyboard keyboard = (NumericalKeyboard) dialog.findViewById(R.id.keyboard);
        for (char digit : digits.toCharArray()) {
            press(dialog, keyboard.findViewWithTag(String.valueOf(digit)));
        }
        press(dialog, keyboard.findViewWithTag("ok"));
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static boolean shows(View root, String text) {
        if (!root.isShown()) return false;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The shown text view whose text is exactly this, or null. */
    protected static TextView find(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens a free trial book from the home screen once it has downloaded. */
    protected BookInfoActivity openTrialBook(int index) throws Exception {
        click(startApp().buttonLayout0);
        return openBook(await(BookTrialActivity.class, 2000).gridBookcase, index);
    }

    /** Logged in with the remembered login, opens a book of my courses once it has downloaded. */
    protected BookInfoActivity openCourseBook(int index) throws Exception {
        rememberLogin();
        click(startApp().buttonLayout1);
        return openBook(await(BookSubscribeActivity.class, 2000).gridBookcase, index);
    }

    protected BookInfoActivity openBook(GridView grid, int index) throws Exception {
        await(() -> grid.getChildCount() > index, 5000);
        grid.performItemClick(grid.getChildAt(index), index, index);
        BookInfoActivity info = await(BookInfoActivity.class, 2000);
        await(() -> info.book != null, 10000);
        return info;
    }

    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }
}
