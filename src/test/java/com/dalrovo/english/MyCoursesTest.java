/*
 * Checks the my-courses screen in three states against a backend holding two records for PHONE and
 * one record for NO_COURSES with no products. Logged out, the screen prompts for login and its
 * action button leads to UserActivity. For the user with no courses, the prompt leads to
 * AboutCourseActivity. For the default user, the test checks that each category gets a menu button
 * and that the buttons switch the grid's books.
 */
package com.dalrovo.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.dalrovo.english.activity.UserActivity;
import com.dalrovo.english.widget.BookView;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

/** Job 5: my courses, logged out, without courses and with them. */
public class MyCoursesTest extends AppTest {
    /**
     * Phone number of the user added with no products, passed to rememberLogin.
     */
    private static final String NO_COURSES = "13900000001";

    @BeforeClass
    public static void data() throws Exception {
        File data = copyData();
        addUser(data, PHONE, "LEVEL_TWO", null);
        addUser(data, PHONE, "90_TRAIN_CAMP", "LEVEL_ONE");
        addUser(data, NO_COURSES, null, null);
        startBackend(data);
    }

    /**
     * Reaches the screen through the home screen's second button.
     */
    private BookSubscribeActivity openMyCourses() throws Exception {
        click(startApp().buttonLayout1);
        return await(BookSubscribeActivity.class, 2000);
    }

    @Test
    public void loggedOutThePromptLeadsToTheUserCentre() throws Exception {
        BookSubscribeActivity courses = openMyCourses();
        // No login is remembered in this test, so the prompt is checked at once without waiting.
        assertTrue(shows(courses, "小朋友，你还没有登录"));
        click(courses.findViewById(R.id.btnInfoAction));
        await(UserActivity.class, 2000);
    }

    @Test
    public void withoutCoursesThePromptLeadsToTheCoursePage() throws Exception {
        rememberLogin(NO_COURSES);
        BookSubscribeActivity courses = openMyCourses();
        await(() -> shows(courses, "小朋友，你还没有加入甜甜圈训练营"), 5000);
        click(courses.findViewById(R.id.btnInfoAction));
        await(AboutCourseActivity.class, 2000);
    }

    @Test
    public void eachCategoryGetsAMenuButtonAndItsBooksFillTheGrid() throws Exception {
        rememberLogin();
        BookSubscribeActivity courses = openMyCourses();
        GridView grid = courses.gridBookcase;
        await(() -> courses.getMenuItemByIndex(1).isShown() && grid.getChildCount() > 0, 5000);
        assertEquals("一级绘本", courses.getMenuItemByIndex(0).getText().toString());
        assertEquals("二级绘本", courses.getMenuItemByIndex(1).getText().toString());
        // The third menu button stays GONE, so only two buttons are offered for this user.
        assertEquals(View.GONE, courses.getMenuItemByIndex(2).getVisibility());
        assertEquals("The Big Dog", ((BookView) grid.getChildAt(0)).getBookPreview().title);
        // getCount counts the adapter's items, while getChildCount counts the views laid out so
        // far.
        assertEquals(2, grid.getCount());

        click(courses.getMenuItemByIndex(1));
        // The second menu button switches the grid to a category holding a single book.
        await(() -> grid.getCount() == 1 && grid.getChildCount() == 1, 2000);
        assertEquals("At the Farm", ((BookView) grid.getChildAt(0)).getBookPreview().title);
    }
}
