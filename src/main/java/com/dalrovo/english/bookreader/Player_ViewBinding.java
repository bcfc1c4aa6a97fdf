/*
 * Implements butterknife's Unbinder for Player. The constructor looks up each of the sixteen views
 * by id under source, checks its type and assigns it to the matching Player field. unbind clears
 * those fields.
 */
package com.dalrovo.english.bookreader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.dalrovo.english.R;
import com.dalrovo.english.widget.WordCard;

public class Player_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind call.
   */
  private Player target;

  @UiThread
  public Player_ViewBinding(Player target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception when the id is absent or the view has another
    // type; the description string names the Player field in that error.
    target.bookContainer = Utils.findRequiredViewAsType(source, R.id.book, "field 'bookContainer'", RelativeLayout.class);
    target.picScrollView = Utils.findRequiredViewAsType(source, R.id.picScrollView, "field 'picScrollView'", ScrollView.class);
    target.controlPanel = Utils.findRequiredViewAsType(source, R.id.controlPanel, "field 'controlPanel'", LinearLayout.class);
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", LinearLayout.class);
    target.btnPrior = Utils.findRequiredViewAsType(source, R.id.btnPrior, "field 'btnPrior'", Button.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", Button.class);
    target.btnReplay = Utils.findRequiredViewAsType(source, R.id.btnReplay, "field 'btnReplay'", Button.class);
    target.btnTranslate = Utils.findRequiredViewAsType(source, R.id.btnTranslate, "field 'btnTranslate'", Button.class);
    target.autoPlayBar = Utils.findRequiredViewAsType(source, R.id.autoPlayBar, "field 'autoPlayBar'", LinearLayout.class);
    target.btnPlay = Utils.findRequiredViewAsType(source, R.id.btnPlay, "field 'btnPlay'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", RoundCornerProgressBar.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.subtitleview, "field 'subtitleView'", SubtitleView.class);
    target.wordCard = Utils.findRequiredViewAsType(source, R.id.wordCard, "field 'wordCard'", WordCard.class);
    target.imgPicture = Utils.findRequiredViewAsType(source, R.id.page, "field 'imgPicture'", ImageView.class);
    target.imgLayout = Utils.findRequiredViewAsType(source, R.id.imgLayout, "field 'imgLayout'", RelativeLayout.class);
    target.debugInfo = Utils.findRequiredViewAsType(source, R.id.debugInfo, "field 'debugInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Player target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, Player's view fields are null, so any later Player method that touches a view
    // would fail.
    target.bookContainer = null;
    target.picScrollView = null;
    target.controlPanel = null;
    target.navigationBar = null;
    target.btnPrior = null;
    target.btnNext = null;
    target.btnReplay = null;
    target.btnTranslate = null;
    target.autoPlayBar = null;
    target.btnPlay = null;
    target.progressBar = null;
    target.subtitleView = null;
    target.wordCard = null;
    target.imgPicture = null;
    target.imgLayout = null;
    target.debugInfo = null;
  }
}
