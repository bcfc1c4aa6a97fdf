/*
 * Assigns WordWithSoundBox's root layout, word text and sound button by resource id under the
 * given root, and nulls them on unbind. The single-argument constructor searches the box itself,
 * which matches ButterKnife.bind(this, this) in the box. A missing or wrongly typed view makes the
 * lookup fail at construction.
 */
package com.dalrovo.english.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;

public class WordWithSoundBox_ViewBinding implements Unbinder {
  private WordWithSoundBox target;

  @UiThread
  public WordWithSoundBox_ViewBinding(WordWithSoundBox target) {
    this(target, target);
  }

  @UiThread
  public WordWithSoundBox_ViewBinding(WordWithSoundBox target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.txtWord = Utils.findRequiredViewAsType(source, R.id.txtWord, "field 'txtWord'", TextView.class);
    target.btnSound = Utils.findRequiredViewAsType(source, R.id.btnSound, "field 'btnSound'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WordWithSoundBox target = this.target;
    // A second unbind finds target already cleared and throws, because the next line nulls it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.txtWord = null;
    target.btnSound = null;
  }
}
