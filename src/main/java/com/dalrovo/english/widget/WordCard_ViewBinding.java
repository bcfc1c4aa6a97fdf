/*
 * Assigns WordCard's three view fields by looking each one up by resource id under the given root,
 * and nulls them on unbind. ButterKnife.bind in WordCard reaches this class, and the
 * single-argument constructor searches the card itself. A missing or wrongly typed view makes the
 * lookup fail at construction.
 */
package com.dalrovo.english.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;

public class WordCard_ViewBinding implements Unbinder {
  private WordCard target;

  @UiThread
  public WordCard_ViewBinding(WordCard target) {
    this(target, target);
  }

  @UiThread
  public WordCard_ViewBinding(WordCard target, View source) {
    this.target = target;

    target.txtView = Utils.findRequiredViewAsType(source, R.id.txtView, "field 'txtView'", TextView.class);
    target.wordcardContainer = Utils.findRequiredViewAsType(source, R.id.wordcardContainer, "field 'wordcardContainer'", RelativeLayout.class);
    target.imgWordPicture = Utils.findRequiredViewAsType(source, R.id.imgWordPicture, "field 'imgWordPicture'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WordCard target = this.target;
    // Unbind is one-shot: target is cleared next, so a second call ends up here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtView = null;
    target.wordcardContainer = null;
    target.imgWordPicture = null;
  }
}
