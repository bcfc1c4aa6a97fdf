/*
 * Fills VocabularyActivity's debug text and progress bar fields from the window, and clears both
 * on unbind. The one-argument constructor searches the decor view, so the content must already be
 * set. The fields are written directly and cannot be private. unbind may run only once; a second
 * call throws IllegalStateException.
 */
package com.dalrovo.english.vocabulary;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

/**
 * Binds VocabularyActivity's view fields by id; each lookup throws if the id is absent or has another type.
 */
public class VocabularyActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  private VocabularyActivity target;

  @UiThread
  public VocabularyActivity_ViewBinding(VocabularyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VocabularyActivity_ViewBinding(VocabularyActivity target, View source) {
    this.target = target;

    target.debugInfo = Utils.findRequiredViewAsType(source, R.id.debugInfo, "field 'debugInfo'", TextView.class);
    // The field progressBar is fed by the id progressbar, which must be a RoundCornerProgressBar.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", RoundCornerProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VocabularyActivity target = this.target;
    // A second unbind finds a null target and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.debugInfo = null;
    target.progressBar = null;
  }
}
