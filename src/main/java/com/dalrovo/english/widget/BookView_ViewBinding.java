/*
 * Fills a BookView's view fields by looking up each child id in a source view, and clears those
 * fields again in unbind. The one-argument constructor searches the BookView itself, which matches
 * BookView binding to its own inflated layout. unbind may run only once per binding object.
 */
package com.dalrovo.english.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;

public class BookView_ViewBinding implements Unbinder {
  private BookView target;

  @UiThread
  public BookView_ViewBinding(BookView target) {
    // Passes the target as the source too, so the ids are searched within the BookView's own
    // children.
    this(target, target);
  }

  @UiThread
  public BookView_ViewBinding(BookView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the source or the view is not of the given
    // class. The quoted field name is used in that error message.
    target.layoutCover = Utils.findRequiredViewAsType(source, R.id.layoutCover, "field 'layoutCover'", RelativeLayout.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.starLine = Utils.findRequiredViewAsType(source, R.id.starLine, "field 'starLine'", LinearLayout.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.imgBadge = Utils.findRequiredViewAsType(source, R.id.imgBadge, "field 'imgBadge'", ImageView.class);
    // Builds the star list in the order star0, star1, star2, the order refreshScore relies on.
    target.imgStars = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.star0, "field 'imgStars'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.star1, "field 'imgStars'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.star2, "field 'imgStars'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    BookView target = this.target;
    // A second call to unbind throws, because target is set to null on the next line during the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutCover = null;
    target.imgCover = null;
    target.starLine = null;
    target.txtTitle = null;
    target.imgBadge = null;
    target.imgStars = null;
  }
}
