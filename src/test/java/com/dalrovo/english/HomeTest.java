/*
 * Runs the home screen for a user added with 90_TRAIN_CAMP and LEVEL_TWO against the local
 * backend. It waits for the course button's icon to show the expected art, then opens each of the
 * four buttons' screens and comes back each time. Finally it checks that Back asks before
 * finishing. NATIVE graphics mode gives bitmaps real pixels, so centreColour can read the icon's
 * colour.
 */
package com.dalrovo.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dalrovo.english.activity.UserActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Job 3: the home screen's buttons, Back, and the course button's art following the order. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTest {

    @BeforeClass
    public static void data() throws Exception {
        File data = copyData();
        addUser(data, "90_TRAIN_CAMP", "LEVEL_TWO");
        startBackend(data);
    }

    /**
     * Returns the colour of the pixel at the bitmap's centre; for example, a 100x60 bitmap is
     * sampled at (50, 30). It returns 0 when the view has no drawable or the drawable is not a
     * BitmapDrawable, and 0 never equals the awaited colour, so the await keeps polling.
     */
    private static int centreColour(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) return 0;
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void buttonsOpenTheirScreensTheCourseArtFollowsTheOrderAndBackAsks() throws Exception {
        rememberLogin();
        IndexActivity home = startApp();
        ImageView courseIcon = home.buttonLayout1.getImageIcon();
        // the order is for level two: HOME_L2_BUTTON's art (light blue), not level one's
        await(() -> centreColour(courseIcon) == Color.rgb(3, 169, 244), 10000);

        // After each click the opened screen is finished and IndexActivity is awaited again, so
        // the next button is clicked on the home screen.
        click(home.buttonLayout0);
        await(BookTrialActivity.class, 2000).finish();
        await(IndexActivity.class, 2000);
        click(home.buttonLayout1);
        await(BookSubscribeActivity.class, 2000).finish();
        await(IndexActivity.class, 2000);
        click(home.buttonLayout2);
        await(AboutCourseActivity.class, 2000).finish();
        await(IndexActivity.class, 2000);
        click(home.imgAboutUser);
        await(UserActivity.class, 2000).finish();
        await(IndexActivity.class, 2000);

        // Back only shows a dialog here, and the latest AlertDialog is read through its shadow.
        home.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("要离开甜甜圈英语了吗?", shadowOf(ask).getMessage().toString());
        assertFalse(home.isFinishing());
        // Only the positive button finishes the home screen, as the assertions before and after it
        // show.
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(home.isFinishing());
    }
}
