/*
 * The device's stand-in: what an Android TV box does for the app and Robolectric does not. It
 * points the app at the backend stand-in, answers as the media decoder for every audio file and
 * URL, runs the main looper and clock while the app's background work goes on, starts each
 * activity the app starts (and hands results back), and draws screens to PNG files. The
 * DownloadService binding is Robolectric's own real-service binding (robolectric.bindRealServices).
 * Used by the start (AppStart) and by the tests.
 */
package com.dalrovo.backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

public class Device {
    /** Every audio file or URL decodes as this many milliseconds of sound. */
    public static final int AUDIO_DURATION = 9000;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<Activity> startedForResult = new HashSet<>();
    /** Every activity intent the app started, its own and the system's (the installer's). */
    public final List<Intent> startedIntents = new ArrayList<>();

    /** A copy of a data folder, for a run that changes its data. */
    public static File copyData(File dataDir) throws IOException {
        Path copy = Files.createTempDirectory("backend-data");
        try (Stream<Path> files = Files.walk(dataDir.toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = copy.resolve(dataDir.toPath().relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return copy.toFile();
    }

    /** Starts the backend stand-in on a free port over a data folder, and points the app at it. */
    public static Backend startBackend(File dataDir) throws IOException {
        Backend backend = new Backend(0, dataDir);
        backend.start(5000, false);
        System.setProperty("yun.host", backend.baseUrl());
        System.setProperty("pay.host", backend.baseUrl());
        return backend;
    }

    private static boolean httpInstalled;

    public Device() {
        if (!httpInstalled) {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
            httpInstalled = true;
        }
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(AUDIO_DURATION, 0));
    }

    /** Starts the launcher activity from the manifest, once the process has settled (its service bound). */
    public Activity launch() throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) stack.peek().pause().stop();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.push(controller);
        return controller.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the app for up to the given time of the app's clock, until the condition holds. */
    public boolean runUntil(BooleanSupplier condition, long millis) throws Exception {
        for (long t = 0; t <= millis; t += 50) {
            step();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** One step: due tasks run, the clock moves 50 ms while background work goes on, activities follow. */
    public void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        follow();
    }

    private void follow() throws ClassNotFoundException {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            startedIntents.add(next);
            if (next.getComponent() == null) continue;
            Activity from = top();
            ShadowActivity.IntentForResult request = from == null ? null : shadowOf(from).peekNextStartedActivityForResult();
            boolean forResult = request != null && request.intent.filterEquals(next);
            if (forResult) shadowOf(from).getNextStartedActivityForResult();
            Activity started = start(next);
            if (forResult) startedForResult.add(started);
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> finished = stack.pop();
            Activity activity = finished.get();
            finished.pause().stop().destroy();
            if (!stack.isEmpty()) {
                if (startedForResult.remove(activity)) {
                    shadowOf(top()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                stack.peek().restart().resume();
            }
        }
    }

    /** The top screen loses the foreground for a moment, as when the TV shows a system window. */
    public void pauseAndResume() throws Exception {
        stack.peek().pause().resume();
        step();
    }

    /** A key on the remote: each half goes to the window that has the focus then, a dialog over the activity. */
    public void pressKey(int keyCode) throws Exception {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, keyCode);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) dialog.dispatchKeyEvent(event);
            else top().dispatchKeyEvent(event);
            step();
        }
    }

    /** The activity's visible texts, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
