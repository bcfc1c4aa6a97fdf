/*
 * Binds BookInfoActivity's annotated view fields by finding each id under a root view and casting
 * it to the field's type, failing if a required view is missing or of another type. unbind clears
 * the same fields and may be called only once.
 */
package com.dalrovo.english;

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

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

/**
 * ButterKnife.bind(this) in BookInfoActivity.onCreate finds this class by name and constructs it
 * with the activity.
 */
public class BookInfoActivity_ViewBinding implements Unbinder {
  private BookInfoActivity target;

  @UiThread
  public BookInfoActivity_ViewBinding(BookInfoActivity target) {
    // Uses the window's decor view as the root, so any view of the content set by setContentView
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BookInfoActivity_ViewBinding(BookInfoActivity target, View source) {
    this.target = target;

    // The quoted field descriptions only appear in the error raised when a view is absent or has
    // the wrong type.
    target.leftLayout = Utils.findRequiredViewAsType(source, R.id.leftLayout, "field 'leftLayout'", LinearLayout.class);
    target.coverLayout = Utils.findRequiredViewAsType(source, R.id.coverLayout, "field 'coverLayout'", RelativeLayout.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'imgCover'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", RoundCornerProgressBar.class);
    target.txtWordNumber = Utils.findRequiredViewAsType(source, R.id.txtWordNumber, "field 'txtWordNumber'", TextView.class);
    target.txtProgress = Utils.findRequiredViewAsType(source, R.id.txtProgress, "field 'txtProgress'", TextView.class);
    target.btnLearnWord = Utils.findRequiredViewAsType(source, R.id.btnLearnWord, "field 'btnLearnWord'", Button.class);
    target.btnBattle = Utils.findRequiredViewAsType(source, R.id.btnBattle, "field 'btnBattle'", Button.class);
    target.btnPlayManually = Utils.findRequiredViewAsType(source, R.id.btnPlayManually, "field 'btnPlayManually'", Button.class);
    target.btnPlayAuto = Utils.findRequiredViewAsType(source, R.id.btnPlayAuto, "field 'btnPlayAuto'", Button.class);
    target.txtDebug = Utils.findRequiredViewAsType(source, R.id.txtDebug, "field 'txtDebug'", TextView.class);
    target.txtBookTitle = Utils.findRequiredViewAsType(source, R.id.bookTitle, "field 'txtBookTitle'", TextView.class);
    target.starLine = Utils.findRequiredViewAsType(source, R.id.starLine, "field 'starLine'", LinearLayout.class);
    // The list order star0, star1, star2 is the index order that refreshBookState uses when
    // lighting stars.
    target.imgStars = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.star0, "field 'imgStars'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.star1, "field 'imgStars'", ImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.star2, "field 'imgStars'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    BookInfoActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the views be released; activity code that touches these
    // fields afterwards gets null.
    target.leftLayout = null;
    target.coverLayout = null;
    target.imgCover = null;
    target.progressBar = null;
    target.txtWordNumber = null;
    target.txtProgress = null;
    target.btnLearnWord = null;
    target.btnBattle = null;
    target.btnPlayManually = null;
    target.btnPlayAuto = null;
    target.txtDebug = null;
    target.txtBookTitle = null;
    target.starLine = null;
    target.imgStars = null;
  }
}
