/*
 * Exercises the course page against the backend with two users: PHONE, who holds a paid
 * 90_TRAIN_CAMP order, and NO_ORDER, who holds none. Each test opens the page from the home screen
 * and waits for the price to load. Logged out, ordering and discounts only toast LOGIN_REQUIRED. A
 * wrong code leaves the price unchanged, while 666888 lowers it from 199.0 to 149.0, and the pay
 * intent carries that price and code. A paid result for the stored order leads to choosing level
 * two.
 */
package com.dalrovo.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.dalrovo.english.dialog.DiscountDialog;
import com.dalrovo.english.dialog.SelectLevelDialog;
import com.dalrovo.english.user.User;
import com.dalrovo.english.www.YunAdapter;
import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Job 13: the course page: price, discount codes, ordering through the pay stand-in, the level choice. */
public class CoursePageTest extends AppTest {
    /**
     * A registered user with no orders, so no paid order can ever be found for them.
     */
    private static final String NO_ORDER = "13500000000";

    @BeforeClass
    public static void data() throws Exception {
        File data = copyData();
        addUser(data, PHONE, "90_TRAIN_CAMP", null);
        addUser(data, NO_ORDER, null, null);
        startBackend(data);
    }

    /**
     * The page loads its price asynchronously, so waiting for 199.0 also confirms the course data
     * has arrived before the title and original price are checked.
     */
    private AboutCourseActivity openCoursePage() throws Exception {
        click(startApp().buttonLayout2);
        AboutCourseActivity page = await(AboutCourseActivity.class, 2000);
        await(() -> "199.0".equals(page.txtPrice.getText().toString()), 5000);
        assertEquals("甜甜圈英语90天训练营", page.txtTitle.getText().toString());
        assertEquals("399.0", page.txtOriginalPrice.getText().toString());
        return page;
    }

    private void enterDiscountCode(AboutCourseActivity page, String code) throws Exception {
        click(page.btnDiscount);
        Dialog dialog = dialog();
        assertTrue(dialog instanceof DiscountDialog);
        type(dialog, code);
    }

    @Test
    public void loggedOutThePriceShowsAndOrderingAsksToLogIn() throws Exception {
        AboutCourseActivity page = openCoursePage();
        click(page.btnOrder);
        assertEquals(AboutCourseActivity.LOGIN_REQUIRED, lastToast());
        click(page.btnDiscount);
        assertEquals(AboutCourseActivity.LOGIN_REQUIRED, lastToast());
        assertTrue(device.top() == page);
    }

    @Test
    public void discountCodesAreCheckedAndAnOrderComesBackUnpaid() throws Exception {
        rememberLogin(NO_ORDER);
        AboutCourseActivity page = openCoursePage();
        enterDiscountCode(page, "123456");
        // Lets 2 seconds pass so a late discount reply would have time to change the price; the
        // price staying at 199.0 shows that 123456 is rejected.
        device.runUntil(() -> false, 2000);
        assertEquals("199.0", page.txtPrice.getText().toString());

        enterDiscountCode(page, "666888");
        await(() -> "149.0".equals(page.txtPrice.getText().toString()), 5000);
        // The toast shows the discount amount: 199.0 minus 149.0 is 50.0.
        assertEquals("50.0", lastToast());

        click(page.btnOrder);
        // startedIntents records every launched intent, so the last one is the pay request.
        Intent pay = device.startedIntents.get(device.startedIntents.size() - 1);
        assertEquals(DalsaRiaPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("149.0", pay.getStringExtra("Pprice"));
        assertTrue(pay.getStringExtra("extra").contains("\"discount_code\":\"666888\""));
        await(() -> device.top() == page, 2000);
        // After returning from the pay screen, 3 more seconds pass. The latest dialog still being
        // the discount dialog shows no level choice opened, and the user's order list stays empty.
        device.runUntil(() -> false, 3000);
        assertTrue("nothing is paid: no progress, no level choice", dialog() instanceof DiscountDialog);
        assertTrue(YunAdapter.queryOrderInfoByAscendDate(User.getUserInstance(app()).getUserIdString()).trim().isEmpty());
    }

    @Test
    public void aPaidOrderLeadsToTheLevelChoice() throws Exception {
        rememberLogin();
        AboutCourseActivity page = openCoursePage();
        await(() -> User.getUserInstance(app()).isLoggedIn(), 5000);
        // the device's pay service is a stand-in that never takes money: the paid answer comes
        // from the test, for the order the test data holds
        page.btnOrder.performClick();
        // The pay result is faked. The for-result intent is taken from the page, the plain
        // started-activity queue is drained, and RESULT_OK comes back with "ORDER-" + PHONE +
        // "-0", the id addUser built while the order count was 0.
        Intent payRequest = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(app()).getNextStartedActivity();
        shadowOf(page).receiveResult(payRequest, Activity.RESULT_OK,
                new Intent().putExtra("Out_trade_no", "ORDER-" + PHONE + "-0"));

        await(() -> dialog() instanceof SelectLevelDialog && dialog().isShowing(), 10000);
        // Level two is picked and then confirmed in the alert dialog. The backend order must then
        // name LEVEL_TWO, and the page stays open.
        click(dialog().findViewById(R.id.btnL2));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        await(() -> "你已成功选择二级绘本".equals(lastToast()), 5000);
        assertTrue(YunAdapter.queryOrderInfoByAscendDate(User.getUserInstance(app()).getUserIdString()).contains("\"product_identity\":\"LEVEL_TWO\""));
        assertFalse(page.isFinishing());
    }
}
