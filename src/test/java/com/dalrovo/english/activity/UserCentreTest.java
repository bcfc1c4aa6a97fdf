/*
 * Exercises the user-centre screen through its dialogs against the backend. Setup adds PHONE with
 * a training-camp order and a second number without one, and every test opens the centre from the
 * home screen's user icon. The first test fails a login and then logs in, checks the order line,
 * the portrait choice and the study figures, and logs out. The other two tests register a new
 * number and reset a password, each using the six-digit code read from the SMS log.
 */
package com.dalrovo.english.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.dalrovo.english.AppTest;
import com.dalrovo.english.R;
import com.dalrovo.english.dialog.SelectPortraitDialog;
import com.dalrovo.english.dialog.UserLoginDialog;
import com.dalrovo.english.dialog.UserRegisterDialog;
import com.dalrovo.english.dialog.UserResetPasswordDialog;
import com.dalrovo.english.user.User;
import com.dalrovo.english.util.OkHttpManager;
import com.dalrovo.english.www.YunAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Job 12: the user centre's dialogs: log in, register and reset with SMS codes, portrait, figures, log out. */
public class UserCentreTest extends AppTest {
    /**
     * A second account, separate from PHONE, whose password only the reset test changes; the login
     * test's account is left alone.
     */
    private static final String FORGETFUL = "13600000000";

    @BeforeClass
    public static void data() throws Exception {
        File data = copyData();
        addUser(data, PHONE, "90_TRAIN_CAMP", null);
        addUser(data, FORGETFUL, null, null);
        startBackend(data);
    }

    private UserActivity openUserCentre() throws Exception {
        // startApp returns the home activity, whose user icon opens the centre.
        click(startApp().findViewById(R.id.imgAboutUser));
        return await(UserActivity.class, 2000);
    }

    /**
     * Clicks the button, then checks that the dialog it raised is of the expected type and is
     * showing before returning it for typing.
     */
    private Dialog open(View button, Class<? extends Dialog> type) throws Exception {
        click(button);
        Dialog dialog = dialog();
        assertTrue(type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    /**
     * Presses the dialog's erase key count times, one press per character, to clear digits that
     * were typed wrongly.
     */
    private void erase(Dialog dialog, int count) throws Exception {
        for (int i = 0; i < count; i++) press(dialog, dialog.findViewById(R.id.btnErase));
    }

    /** The code the SMS stand-in wrote to the log for the person. */
    private String smsCode(String phone) throws Exception {
        // Waits until some line under the tag names the phone, then takes the newest line under
        // the tag and uses its last six characters as the code. This works only if that newest
        // line is the one for this phone and ends with the code.
        await(() -> ShadowLog.getLogsForTag("BmobSMS").stream().anyMatch(l -> l.msg.contains(phone)), 5000);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BmobSMS");
        String message = logs.get(logs.size() - 1).msg;
        return message.substring(message.length() - 6);
    }

    /**
     * Posts a finished-book event for l1a straight to the backend, with three learned words and
     * today's date. The callbacks do nothing because the caller waits on backend.events instead.
     */
    private void postFinishedBook(String userId) {
        String detail = "{\"bookId\":\"l1a\",\"bookName\":\"The Big Dog\",\"actions\":{\"Book_Vocabulary\":{},"
                + "\"Book_Comprehension\":{},\"Book_ManualRead\":{}},\"learnedWordCount\":3}";
        YunAdapter.putUserFinishEvent(userId, "l1a", "Book_Finish", detail, new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                new OkHttpManager.OkHttpCallback() {
                    public void onSuccess(String result) { }
                    public void onError(String error) { }
                });
    }

    @Test
    public void logInWrongThenRightChoosePortraitSeeFiguresAndOrderThenLogOut() throws Exception {
        UserActivity centre = openUserCentre();
        Dialog login = open(centre.btnLogin, UserLoginDialog.class);
        // Only the first eight digits are typed, which triggers the incomplete-number toast; the
        // remaining digits then go into the same field.
        type(login, PHONE.substring(0, 8));
        assertEquals("手机号码不完整！", lastToast());
        type(login, PHONE.substring(8));
        // 111111 serves as the wrong password. After the failure the centre must still show its
        // logged-out layout.
        type(login, "111111");
        await(() -> "手机号码或密码错误".equals(lastToast()), 5000);
        assertTrue(centre.beforeLoginLayout.isShown());

        login = open(centre.btnLogin, UserLoginDialog.class);
        type(login, PHONE);
        type(login, PASSWORD);
        // The method reference lets await poll the layout's visibility until the login has
        // completed.
        await(centre.afterLoginLayout::isShown, 5000);
        assertEquals(PHONE, centre.txtPhone.getText().toString());
        assertEquals("1001", centre.txtIdentity.getText().toString());
        await(() -> centre.txtOrderId.isShown() && centre.btnSelectBookLevel.isShown(), 5000);
        // The order line and the level button load after the login itself, which is why a separate
        // wait is needed.
        assertEquals("甜甜圈英语90天训练营", centre.txtOrderBookLevel.getText().toString());

        Dialog portraits = open(centre.portraitButton, SelectPortraitDialog.class);
        // btnL22 must set the girl1 portrait on the User singleton.
        click(portraits.findViewById(R.id.btnL22));
        assertEquals(R.drawable.girl1, User.getUserInstance(app()).getPortraitResource());

        postFinishedBook("1001");
        await(() -> backend.events.stream().anyMatch(e -> e.get("event").getAsString().equals("Book_Finish")), 5000);
        User.getUserInstance(app()).login(PHONE, PASSWORD, false);
        // the centre shows the figures that the login has loaded by the time it opens
        await(() -> User.getUserInstance(app()).getEventLogger().getBookEvent().getFinishedBookNumber() == 1, 5000);
        // Finishing returns to home. A fresh centre is then opened from the icon so that it reads
        // the reloaded figures.
        centre.finish();
        click(await(com.dalrovo.english.IndexActivity.class, 2000).findViewById(R.id.imgAboutUser));
        UserActivity again = await(UserActivity.class, 2000);
        await(() -> "1".equals(again.bookCountView.getContentDescription()), 5000);
        // The figures are read from content descriptions; 3 matches learnedWordCount in the posted
        // detail.
        assertEquals("3", again.wordCountView.getContentDescription());
        assertEquals("2", again.learnDaysView.getContentDescription());

        // Logging out must switch the layout back and clear the singleton's login state.
        click(again.btnLogout);
        assertTrue(again.beforeLoginLayout.isShown());
        assertFalse(User.getUserInstance(app()).isLoggedIn());
    }

    @Test
    public void registerWithTheSmsCodeAfterAWrongOne() throws Exception {
        // No setup call adds this number, so it is free to register.
        String phone = "13700000000";
        UserActivity centre = openUserCentre();
        Dialog register = open(centre.btnRegister, UserRegisterDialog.class);
        type(register, phone);
        String code = smsCode(phone);
        // Picks a code that surely differs from the real one: 111111 if the sent code happens to
        // be 000000, otherwise 000000.
        type(register, code.equals("000000") ? "111111" : "000000");
        await(() -> "验证失败，请检查验证码是否正确".equals(lastToast()), 2000);
        // Six erases clear the six wrong digits before the real code is typed.
        erase(register, 6);
        type(register, code);
        // The new password is typed twice. A successful register leaves the user logged in, which
        // the layout check confirms.
        type(register, "135790");
        type(register, "135790");
        await(centre.afterLoginLayout::isShown, 5000);
        assertEquals(phone, centre.txtPhone.getText().toString());
    }

    @Test
    public void resetThePasswordWithTheSmsCode() throws Exception {
        UserActivity centre = openUserCentre();
        Dialog reset = open(centre.btnForgetPassword, UserResetPasswordDialog.class);
        type(reset, FORGETFUL);
        // The code is read only after the number has been typed, because typing the number is what
        // sends it.
        type(reset, smsCode(FORGETFUL));
        type(reset, "975310");
        type(reset, "975310");
        // Success is first judged by the toast, then proved by logging in with the new password.
        await(() -> "重新设置密码成功".equals(lastToast()), 5000);

        Dialog login = open(centre.btnLogin, UserLoginDialog.class);
        type(login, FORGETFUL);
        type(login, "975310");
        await(centre.afterLoginLayout::isShown, 5000);
    }
}
