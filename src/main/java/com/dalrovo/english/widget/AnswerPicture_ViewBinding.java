/*
 * Fills AnswerPicture's view fields by id and routes focus changes of the picture view to the
 * widget's onFocusChange method. The picture view is kept in a field so that unbind can remove
 * that focus listener after nulling the fields; otherwise the view would keep calling into a
 * widget whose fields are now null. With one argument, the widget itself is the view searched.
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

public class AnswerPicture_ViewBinding implements Unbinder {
  private AnswerPicture target;

  private View imgPictureView;

  @UiThread
  public AnswerPicture_ViewBinding(AnswerPicture target) {
    this(target, target);
  }

  @UiThread
  public AnswerPicture_ViewBinding(final AnswerPicture target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", RelativeLayout.class);
    // Looked up untyped first so the same view can both be cast into the field and receive the
    // focus listener; the message names both uses in case the id is missing.
    View view = Utils.findRequiredView(source, R.id.imgPicture, "field 'imageView' and method 'onFocusChange'");
    target.imageView = Utils.castView(view, R.id.imgPicture, "field 'imageView'", ImageView.class);
    imgPictureView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        // castParam casts the focused view to ImageView before it reaches the widget's handler,
        // along with the new focus flag.
        target.onFocusChange((ImageView) Utils.castParam(p0, "onFocusChange", 0, "onFocusChange", 0), p1);
      }
    });
    target.viewMask = Utils.findRequiredView(source, R.id.viewMask, "field 'viewMask'");
    target.imgSign = Utils.findRequiredViewAsType(source, R.id.imgSign, "field 'imgSign'", ImageView.class);
    target.txtEnglish = Utils.findRequiredViewAsType(source, R.id.txtEnglish, "field 'txtEnglish'", TextView.class);
    target.txtChinese = Utils.findRequiredViewAsType(source, R.id.txtChinese, "field 'txtChinese'", TextView.class);
    target.feedbackLayout = Utils.findRequiredViewAsType(source, R.id.wordLayout, "field 'feedbackLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnswerPicture target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.imageView = null;
    target.viewMask = null;
    target.imgSign = null;
    target.txtEnglish = null;
    target.txtChinese = null;
    target.feedbackLayout = null;

    imgPictureView.setOnFocusChangeListener(null);
    imgPictureView = null;
  }
}
