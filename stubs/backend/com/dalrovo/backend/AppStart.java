/*
 * The start, the device's stand-in at work: runs the app under Robolectric (the app's device)
 * against the backend stand-in. Robolectric creates ZMApplication and the launcher activity from
 * the manifest; Device does the rest of the device's part. Each screen reached is printed (its
 * activity and visible texts) and drawn to target/screens/; it stops at the home screen, or after
 * a minute of the app's clock, saying where it stands. Not part of the test run: stubs/start runs it.
 */
package com.dalrovo.backend;

import android.app.Activity;

import com.dalrovo.english.IndexActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) throws Exception {
        Backend backend = Device.startBackend(new File(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println("backend stand-in: " + backend.baseUrl());
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        backend.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Device device = new Device();
        Activity shown = device.launch();
        device.runUntil(() -> false, 1000);
        show(shown, 1);
        int screens = 1;
        boolean home = false;
        for (long t = 0; t < 60000 && !home; t += 50) {
            device.step();
            if (device.top() != shown && device.top() != null) {
                shown = device.top();
                // the first frames of a new screen: let it load what it shows
                device.runUntil(() -> false, 1000);
                show(shown, ++screens);
                home = shown instanceof IndexActivity;
            }
        }
        if (!home) {
            System.out.println("Not at the home screen after a minute; still at:");
            show(device.top(), ++screens);
            throw new AssertionError("the home screen was not reached");
        }
    }

    private static int toastsShown;

    private static void show(Activity activity, int number) throws Exception {
        File png = Device.screenshot(activity, new File("target/screens",
                String.format("%02d-%s.png", number, activity.getClass().getSimpleName())));
        System.out.println("== " + activity.getClass().getName());
        for (String text : Device.texts(activity)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        if (toastsShown < ShadowToast.shownToastCount()) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("   picture: " + png.getPath());
    }
}
