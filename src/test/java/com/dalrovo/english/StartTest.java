/*
 * Checks one cold start from end to end. Setup copies the test data, adds a user and starts the
 * backend. The test then leaves a crash report and a remembered login behind and starts the app.
 * It checks that the backend got exactly one report carrying that text, that the local report was
 * cleared, that two art keys were stored and that the user came up logged in with PHONE.
 */
package com.dalrovo.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrovo.english.user.User;
import com.dalrovo.log.LogCollector;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

/** Jobs 1 and 14: the start syncs cloud art, uploads the kept crash report, logs in and reaches home. */
public class StartTest extends AppTest {

    @BeforeClass
    public static void data() throws Exception {
        File data = copyData();
        addUser(data, null, null);
        startBackend(data);
    }

    @Test
    public void startUploadsTheKeptCrashSyncsArtLogsInAndReachesHome() throws Exception {
        // The error is reported before startApp, so the start finds it already kept and has to
        // upload it.
        LogCollector.reportError(app(), new IllegalStateException("kept from the last run"));
        rememberLogin();

        startApp();

        // Exactly one report means the start posted the kept stack once and posted nothing else.
        assertEquals(1, backend.crashReports.size());
        assertTrue(backend.crashReports.get(0).get("details").getAsString().contains("kept from the last run"));
        assertNull("the report is not sent twice", LogCollector.getCrashStack());
        // Both keys are stored locally only after the start has synced the app data from the
        // backend.
        assertNotNull(AppData.getData(app(), "SPLASH_PICTURE"));
        assertNotNull(AppData.getData(app(), "HOME_L1_BUTTON"));
        assertTrue(User.getUserInstance(app()).isLoggedIn());
        assertEquals(PHONE, User.getUserInstance(app()).getPhoneNumber());
    }
}
