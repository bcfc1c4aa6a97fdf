/*
 * Calls YunAdapter directly against the backend started in setup, which holds an account without
 * an order and PHONE with a training-camp order. Asynchronous calls report through record, which
 * appends each result, or the word error, to answers. answer() takes results oldest first, so they
 * are read in the order the calls were issued. Calls that return their result directly are
 * asserted on their return values. The tests cover accounts, course plans and prices, user events,
 * and app data, APK records, downloads and crash reports.
 */
package com.dalrovo.english.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.dalrovo.english.AppTest;
import com.dalrovo.english.event.EventLogger;
import com.dalrovo.english.event.EventType;
import com.dalrovo.english.user.User;
import com.dalrovo.english.util.OkHttpManager;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The backend contract as the app calls it through YunAdapter, against the backend stand-in. */
public class YunAdapterTest extends AppTest {
    private static final String NO_ORDER = "13500000000";

    @BeforeClass
    public static void data() throws Exception {
        File data = copyData();
        addUser(data, NO_ORDER, null, null);
        addUser(data, PHONE, "90_TRAIN_CAMP", null);
        startBackend(data);
    }

    /**
     * JUnit creates a new instance for each test, so this list starts empty every time.
     */
    private final List<String> answers = new ArrayList<>();
    private final OkHttpManager.OkHttpCallback record = new OkHttpManager.OkHttpCallback() {
        public void onSuccess(String result) { answers.add(result); }
        // Errors are recorded as the plain string error, so a test can assert on success and on
        // failure alike.
        public void onError(String error) { answers.add("error"); }
    };

    private String answer() throws Exception {
        // Waits up to five seconds for any result, then removes and returns the oldest.
        await(() -> !answers.isEmpty(), 5000);
        return answers.remove(0);
    }

    @Test
    public void accountsSignUpLogInAndChangePassword() throws Exception {
        assertEquals(User.USER_LOGIN_CODE.UNAUTHORIZED, YunAdapter.login(NO_ORDER, "000000").first);
        YunAdapter.wasPhoneRegistered("13800000000", record);
        assertTrue(answer().contains("\"wasregisted\":false"));
        YunAdapter.signup("13800000000", "112233", "123456", record);
        assertFalse(answer().equals("error"));
        YunAdapter.signup("13800000000", "112233", "123456", record);
        // The same number is signed up a second time, which must fail because it is already taken.
        assertEquals("taken", "error", answer());

        Pair<User.USER_LOGIN_CODE, String> login = YunAdapter.login("13800000000", "112233");
        assertEquals(User.USER_LOGIN_CODE.SUCCESS, login.first);
        // The returned JSON must carry the phone and a login count of 1 for this first login.
        assertTrue(login.second.contains("\"phone_number\":\"13800000000\"") && login.second.contains("\"login_count\":1"));

        YunAdapter.changePassword("13800000000", "445566", record);
        assertFalse(answer().equals("error"));
        // After the change the old password is refused and the new one accepted.
        assertEquals(User.USER_LOGIN_CODE.UNAUTHORIZED, YunAdapter.login("13800000000", "112233").first);
        assertEquals(User.USER_LOGIN_CODE.SUCCESS, YunAdapter.login("13800000000", "445566").first);
    }

    @Test
    public void theCoursePlanFollowsTheOrdersAndTheirLevel() throws Exception {
        // The queries below answer for whoever is logged in, which is why a logout and a new login
        // come before the second part.
        YunAdapter.login(NO_ORDER, PASSWORD);
        YunAdapter.queryCoursePlan("", record);
        // A user with no order gets an empty plan and an empty order answer, yet is still offered
        // the trial course.
        assertEquals("{\"results\":[]}", answer().trim());
        assertEquals("", YunAdapter.queryOrderInfoByAscendDate("").trim());
        YunAdapter.queryTrialCourse(record);
        assertTrue(answer().contains("\"product\":\"TRIAL_COURSE\""));

        YunAdapter.logout();
        YunAdapter.login(PHONE, PASSWORD);
        YunAdapter.queryCoursePlan("", record);
        // The order offers a level but none has been chosen, so the plan stays empty until
        // setBookLevel is called.
        assertEquals("no level chosen yet", "{\"results\":[]}", answer().trim());
        String order = YunAdapter.queryOrderInfoByAscendDate("");
        assertTrue(order.contains("\"product_identity\":\"90_TRAIN_CAMP\""));
        assertTrue(order.contains("LEVEL_THREE"));

        // The order id is ORDER-, then the phone, then -0. LEVEL_NINE is refused, while
        // LEVEL_THREE, which the order lists, is accepted.
        assertFalse(YunAdapter.setBookLevel("", "ORDER-" + PHONE + "-0", "LEVEL_NINE"));
        assertTrue(YunAdapter.setBookLevel("", "ORDER-" + PHONE + "-0", "LEVEL_THREE"));
        YunAdapter.queryCoursePlan("", record);
        String plan = answer();
        // With the level set, the plan holds level-three books such as l3a and no level-one ones.
        assertTrue(plan.contains("\"product\":\"LEVEL_THREE\"") && plan.contains("\"objectId\":\"l3a\""));
        assertFalse(plan.contains("LEVEL_ONE"));

        assertTrue(YunAdapter.queryProductPortfolio("90_TRAIN_CAMP").contains("\"price\":199.0"));
        // Code 666888 lowers the 199.0 price to 149.0, and an unknown code yields null.
        assertTrue(YunAdapter.doDiscount("90_TRAIN_CAMP", "666888").contains("\"discountedPrice\":149.0"));
        assertNull(YunAdapter.doDiscount("90_TRAIN_CAMP", "123456"));
    }

    @Test
    public void eventsArePostedAndTodaysAndFinishedOnesLoaded() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Four posts are made: guest-1 on a fixed past day, guest-1 today, a finished-book record
        // for t1 on the past day, and guest-2 today. Each post adds one answer, so four are read.
        YunAdapter.putUserEvent("guest-1", "Book_ManualRead", "[{\"bookId\":\"t1\"}]", "2026-01-01", record);
        YunAdapter.putUserEvent("guest-1", "Book_ManualRead", "[{\"bookId\":\"t2\"}]", today, record);
        YunAdapter.putUserFinishEvent("guest-1", "t1", "Book_Finish",
                "{\"bookId\":\"t1\",\"bookName\":\"The Red Ball\",\"actions\":{\"Book_AutoRead\":{}},\"learnedWordCount\":3}", "2026-01-01", record);
        YunAdapter.putUserEvent("guest-2", "Book_ManualRead", "[{\"bookId\":\"t1\"}]", today, record);
        for (int i = 0; i < 4; i++) assertFalse(answer().equals("error"));

        // Loading today's events for guest-1 must bring today's t2 trace and also the finished
        // record for t1, even though that was posted on the past day.
        YunAdapter.loadUserEvent("guest-1", today, record);
        String loaded = answer();
        assertTrue(loaded.contains("t2") && loaded.contains("The Red Ball"));
        // The text matched is the past day's date followed by a detail that starts with an array,
        // which only the past day's trace has; the finished record's detail starts with an object.
        assertFalse("another day's trace", loaded.contains("\"date\":\"2026-01-01\",\"detail\":\"[{"));

        // A new EventLogger for guest-1 loads the events asynchronously; t1's finished action must
        // then carry the auto-read action from the posted detail.
        EventLogger logger = new EventLogger("guest-1");
        await(() -> logger.getBookEvent().getFinishedAction("t1", "").actions.containsKey(EventType.Book_AutoRead), 5000);
    }

    @Test
    public void appDataApkRecordsAndFilesWithZipsUnpacked() throws Exception {
        // App data is filtered by application id: this app's keys come back, and another id gets
        // an empty result.
        String appData = YunAdapter.queryAppDataInDescentOrder("com.dalrovo.english");
        assertTrue(appData.contains("\"key\":\"SPLASH_PICTURE\"") && appData.contains("\"key\":\"ABOUT_COURSE_BG\""));
        assertEquals("{\"results\":[]}", YunAdapter.queryAppDataInDescentOrder("another.app").trim());
        // Asking with code 14 returns the record with versionCode 14, while asking with 15 returns
        // none.
        String apk = YunAdapter.queryApkVersion("com.dalrovo.english.dbei", 14);
        assertTrue(apk.contains("\"versionCode\":14"));
        assertEquals("{\"results\":[]}", YunAdapter.queryApkVersion("com.dalrovo.english.dbei", 15).trim());

        File dir = new File(app().getCacheDir(), "book");
        dir.mkdirs();
        // With the last argument true, the file is saved as name.dat, unpacked into a folder of
        // that name and then deleted; t1's pages zip holds three entries.
        assertTrue(YunAdapter.downloadFile(dir, backend.baseUrl() + "/files/books/t1/pages.zip", "book_pages", true));
        assertEquals(3, new File(dir, "book_pages").list().length);
        assertFalse("the zip itself is removed", new File(dir, "book_pages.dat").exists());
        assertTrue(YunAdapter.downloadFile(dir, backend.baseUrl() + "/files/books/t1/quiz.json", "quiz", false));
        assertTrue(new File(dir, "quiz").length() > 0);
        // A path the backend does not serve makes downloadFile return false.
        assertFalse(YunAdapter.downloadFile(dir, backend.baseUrl() + "/files/books/none/quiz.json", "none", false));

        // The crash post returns its result directly, and the backend stores the stack text
        // unchanged as the details.
        assertTrue(YunAdapter.postCrashError("a stack", "1.6.6"));
        assertEquals("a stack", backend.crashReports.get(0).get("details").getAsString());
    }
}
