/*
 * Wires a TestWarmup's view fields to views found under a source view, and clears them again
 * through unbind. The constructor looks up each view by id and class, so every listed id must
 * exist in that hierarchy. unbind may run only once, because a null target marks the cleared
 * state.
 */
package com.dalrovo.english.vocabulary;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;
import com.dalrovo.english.widget.WordWithSoundBox;

public class TestWarmup_ViewBinding implements Unbinder {
  private TestWarmup target;

  @UiThread
  public TestWarmup_ViewBinding(TestWarmup target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view is not of the given class,
    // and the quoted field name goes into that error message.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.layoutWarmup, "field 'rootView'", RelativeLayout.class);
    target.imgFullScreen = Utils.findRequiredViewAsType(source, R.id.imgFullScreen, "field 'imgFullScreen'", ImageView.class);
    target.btnNextFullScreen = Utils.findRequiredViewAsType(source, R.id.btnNextFullScreen, "field 'btnNextFullScreen'", Button.class);
    target.txtEnglish = Utils.findRequiredViewAsType(source, R.id.txtEnglish, "field 'txtEnglish'", WordWithSoundBox.class);
    target.thumbnailContainer = Utils.findRequiredViewAsType(source, R.id.thumbnailContainer, "field 'thumbnailContainer'", LinearLayout.class);
    target.thumbnail0 = Utils.findRequiredViewAsType(source, R.id.thumbnail0, "field 'thumbnail0'", ImageView.class);
    target.thumbnail1 = Utils.findRequiredViewAsType(source, R.id.thumbnail1, "field 'thumbnail1'", ImageView.class);
    target.thumbnail2 = Utils.findRequiredViewAsType(source, R.id.thumbnail2, "field 'thumbnail2'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestWarmup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes a second unbind fail at the check above. The fields
    // are then dropped so the warmup no longer holds the views.
    this.target = null;

    target.rootView = null;
    target.imgFullScreen = null;
    target.btnNextFullScreen = null;
    target.txtEnglish = null;
    target.thumbnailContainer = null;
    target.thumbnail0 = null;
    target.thumbnail1 = null;
    target.thumbnail2 = null;
  }
}
