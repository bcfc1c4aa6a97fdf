/*
 * Fills QuizActivity's progress bar, its two test layouts and its debug text field from the
 * window, and clears all four on unbind. The one-argument constructor searches the activity's
 * decor view, so the content must already be set. The fields are assigned directly and cannot be
 * private. unbind may run only once; a second call throws IllegalStateException.
 */
package com.dalrovo.english.quiz;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

/**
 * Binds QuizActivity's view fields by id; each lookup throws if the id is absent or has another type.
 */
public class QuizActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  private QuizActivity target;

  @UiThread
  public QuizActivity_ViewBinding(QuizActivity target) {
    // The decor view is the root of the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuizActivity_ViewBinding(QuizActivity target, View source) {
    this.target = target;

    // The field progressBar is fed by the id progressbar, which must be a RoundCornerProgressBar.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", RoundCornerProgressBar.class);
    target.layoutEnlish2ChineseTest = Utils.findRequiredViewAsType(source, R.id.layoutEnlish2ChineseTest, "field 'layoutEnlish2ChineseTest'", LinearLayout.class);
    target.layoutReadTest = Utils.findRequiredViewAsType(source, R.id.layoutReadTest, "field 'layoutReadTest'", LinearLayout.class);
    target.debugInfo = Utils.findRequiredViewAsType(source, R.id.debugInfo, "field 'debugInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuizActivity target = this.target;
    // A second unbind finds a null target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.layoutEnlish2ChineseTest = null;
    target.layoutReadTest = null;
    target.debugInfo = null;
  }
}
