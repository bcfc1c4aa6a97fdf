/*
 * Checks the in-app upgrade. Setup rewrites the backend data so that a record for version 1.7.0
 * heads the APK list. The first start downloads that file, and a second launch of the splash shows
 * the upgrade panel with the version and description. Tapping upgrade must start a package-install
 * VIEW intent for the downloaded file, and tapping not now must still reach home.
 */
package com.dalrovo.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalrovo.english.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 2: a newer APK is downloaded; the next start offers it, "not now" goes on, "upgrade" installs. */
public class UpgradeTest extends AppTest {

    @BeforeClass
    public static void data() throws Exception {
        File data = copyData();
        File json = new File(data, "backend.json");
        String text = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
        // The record is spliced in as the first element of the apk array, and its trailing comma
        // keeps the existing entries valid JSON after it; its file reuses the APK already in the
        // data.
        text = text.replace("\"apk\": [", "\"apk\": [{\"applicationId\": \"com.dalrovo.english.dbei\", \"versionCode\": 15, "
                + "\"versionName\": \"1.7.0\", \"description\": \"更多绘本\", \"file\": \"apk/V1.6.6.apk\"},");
        Files.write(json.toPath(), text.getBytes(StandardCharsets.UTF_8));
        startBackend(data);
    }

    @Test
    public void newerApkIsDownloadedThenOfferedOnTheNextStart() throws Exception {
        startApp();
        // The first start only downloads. The offer comes on the next launch, so the test waits
        // until the file is known under its version name before relaunching.
        await(() -> ZMApplication.getInstance().downloadService.getApkFile("1.7.0") != null, 5000);

        // device.launch starts a new splash activity, which plays the part of the next start of
        // the app.
        Activity splash = device.launch();
        await(() -> splash.findViewById(R.id.upgradLayout).isShown(), 10000);
        assertEquals("V1.7.0", ((TextView) splash.findViewById(R.id.txtVersionName)).getText().toString());
        assertEquals("更多绘本", ((TextView) splash.findViewById(R.id.txtUpgradeDetail)).getText().toString());

        click(splash.findViewById(R.id.btnUpgrade));
        // The last started intent is taken because the upgrade tap is the latest action that
        // starts one.
        Intent install = device.startedIntents.get(device.startedIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The path must end with the new version's name, so the intent points at the file saved
        // for 1.7.0.
        assertTrue(install.getData().getPath().endsWith("V1.7.0.apk"));

        // The panel is still on screen after the install intent, and declining must let the splash
        // go on to home.
        click(splash.findViewById(R.id.btnNotUpgrade));
        assertNotNull(await(IndexActivity.class, 10000));
        assertTrue(splash instanceof SplashActivity);
    }
}
