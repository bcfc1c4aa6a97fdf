/*
 * Fills SplashActivity's two layout fields and its image field from the view tree, and clears them
 * on unbind. The one-argument constructor searches the whole window through its decor view, so the
 * activity's content must already be set. The fields are assigned directly and therefore cannot be
 * private. unbind may run once; a second call throws.
 */
package com.dalrovo.english.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;

/**
 * Binds SplashActivity's view fields by id; each lookup throws if the id is absent or has another type.
 */
public class SplashActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    // The decor view is the root of the whole window, so every id in the content layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.basicLayout = Utils.findRequiredViewAsType(source, R.id.basicLayout, "field 'basicLayout'", RelativeLayout.class);
    target.upgradLayout = Utils.findRequiredViewAsType(source, R.id.upgradLayout, "field 'upgradLayout'", LinearLayout.class);
    target.imgSplashImage = Utils.findRequiredViewAsType(source, R.id.imgSplashImage, "field 'imgSplashImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    // Reading and clearing target first makes a second unbind throw instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to these views.
    target.basicLayout = null;
    target.upgradLayout = null;
    target.imgSplashImage = null;
  }
}
