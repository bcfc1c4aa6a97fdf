/*
 * Connects BookFinishedDialog's package-private view fields to the views of its window, and clears
 * them again. ButterKnife.bind(this, this) in the dialog's onCreate reaches the two-argument
 * constructor with the window's decor view, which looks up each id and casts it to the declared
 * type. unbind then nulls those fields and the stored target, so each instance can be unbound only
 * once.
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

public class BookFinishedDialog_ViewBinding implements Unbinder {
    private BookFinishedDialog target;

    @UiThread
    public BookFinishedDialog_ViewBinding(BookFinishedDialog target) {
        // Uses the decor view as the search root, so it works only after setContentView has
        // installed the layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BookFinishedDialog_ViewBinding(BookFinishedDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the quoted field if the id is
        // missing or the view has a different type. A layout change that drops one of these ids
        // therefore fails here rather than later.
        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", RelativeLayout.class);
        target.feedbackLayout = Utils.findRequiredViewAsType(source, R.id.feedbackLayout, "field 'feedbackLayout'", RelativeLayout.class);
        target.imgCartoon = Utils.findRequiredViewAsType(source, R.id.imgCartoon, "field 'imgCartoon'", ImageView.class);
        target.txtLine1 = Utils.findRequiredViewAsType(source, R.id.txtLine1, "field 'txtLine1'", TextView.class);
        target.txtLine2 = Utils.findRequiredViewAsType(source, R.id.txtLine2, "field 'txtLine2'", TextView.class);
        target.txtLine3 = Utils.findRequiredViewAsType(source, R.id.txtLine3, "field 'txtLine3'", TextView.class);
        target.statisticLayout = Utils.findRequiredViewAsType(source, R.id.statisticLayout, "field 'statisticLayout'", LinearLayout.class);
        target.btnGoBack = Utils.findRequiredViewAsType(source, R.id.btnGoBack, "field 'btnGoBack'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookFinishedDialog target = this.target;
        // A second call finds target null and throws, so a double unbind shows up at once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields lets the dialog drop its references to the views after unbinding.
        target.rootView = null;
        target.feedbackLayout = null;
        target.imgCartoon = null;
        target.txtLine1 = null;
        target.txtLine2 = null;
        target.txtLine3 = null;
        target.statisticLayout = null;
        target.btnGoBack = null;
    }
}
