/*
 * Fills GoodJobDialog's view fields from its window and clears them on unbind. The two-argument
 * constructor looks up seven single views and builds the stars list from three more. unbind nulls
 * the same eight fields and the stored target, and a second unbind throws IllegalStateException.
 */
package com.dalrovo.english.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;

public class GoodJobDialog_ViewBinding implements Unbinder {
    private GoodJobDialog target;

    @UiThread
    public GoodJobDialog_ViewBinding(GoodJobDialog target) {
        // Searches the decor view, so setContentView must already have installed the layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GoodJobDialog_ViewBinding(GoodJobDialog target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException with the quoted field name if the id is absent
        // or the view is not of the requested class.
        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", RelativeLayout.class);
        target.feedbackLayout = Utils.findRequiredViewAsType(source, R.id.feedbackLayout, "field 'feedbackLayout'", RelativeLayout.class);
        target.txtDuration = Utils.findRequiredViewAsType(source, R.id.txtDuration, "field 'txtDuration'", TextView.class);
        target.txtScore = Utils.findRequiredViewAsType(source, R.id.txtScore, "field 'txtScore'", TextView.class);
        target.statisticLayout = Utils.findRequiredViewAsType(source, R.id.statisticLayout, "field 'statisticLayout'", LinearLayout.class);
        target.starsContainer = Utils.findRequiredViewAsType(source, R.id.starsContainer, "field 'starsContainer'", LinearLayout.class);
        target.btnGoBack = Utils.findRequiredViewAsType(source, R.id.btnGoBack, "field 'btnGoBack'", Button.class);
        // The list order is star0, star1, star2. GoodJobDialog relies on these positions, so the
        // first starNumber entries are the ones that turn golden.
        target.stars = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.star0, "field 'stars'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.star1, "field 'stars'", ImageView.class),
                Utils.findRequiredViewAsType(source, R.id.star2, "field 'stars'", ImageView.class));
    }

    @Override
    @CallSuper
    public void unbind() {
        GoodJobDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind fail fast instead of nulling the fields
        // twice.
        this.target = null;

        target.rootView = null;
        target.feedbackLayout = null;
        target.txtDuration = null;
        target.txtScore = null;
        target.statisticLayout = null;
        target.starsContainer = null;
        target.btnGoBack = null;
        target.stars = null;
    }
}
