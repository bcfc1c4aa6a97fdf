/*
 * Fills SubtitleView's bound fields with views found under a source view: the two single-row
 * fields and the ten-row list. Each view is found by id and checked as a LinearLayout, and an
 * absent required view causes a failure. unbind nulls those fields and works once; a second call
 * throws IllegalStateException.
 */
package com.dalrovo.english.bookreader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;

public class SubtitleView_ViewBinding implements Unbinder {
  private SubtitleView target;

  @UiThread
  public SubtitleView_ViewBinding(SubtitleView target) {
    // Searches the target itself, which is what ButterKnife.bind(this) in SubtitleView.init uses.
    this(target, target);
  }

  @UiThread
  public SubtitleView_ViewBinding(SubtitleView target, View source) {
    this.target = target;

    target.subtitleLine0 = Utils.findRequiredViewAsType(source, R.id.subtitleLine0, "field 'subtitleLine0'", LinearLayout.class);
    target.subtitleLine1 = Utils.findRequiredViewAsType(source, R.id.subtitleLine1, "field 'subtitleLine1'", LinearLayout.class);
    // The list follows row ids 0 through 9, which lets a piece's lineNo index the rows directly.
    target.subtitiles = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.subtitleLine0, "field 'subtitiles'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.subtitleLine1, "field 'subtitiles'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.subtitleLine2, "field 'subtitiles'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.subtitleLine3, "field 'subtitiles'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.subtitleLine4, "field 'subtitiles'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.subtitleLine5, "field 'subtitiles'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.subtitleLine6, "field 'subtitiles'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.subtitleLine7, "field 'subtitiles'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.subtitleLine8, "field 'subtitiles'", LinearLayout.class),
        Utils.findRequiredViewAsType(source, R.id.subtitleLine9, "field 'subtitiles'", LinearLayout.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    SubtitleView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before nulling the fields is what makes a repeated unbind call throw instead
    // of running again.
    this.target = null;

    target.subtitleLine0 = null;
    target.subtitleLine1 = null;
    target.subtitiles = null;
  }
}
