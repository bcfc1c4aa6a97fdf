/*
 * Binds the views of a UserActivity layout to the activity's fields, and later clears them. The
 * constructor looks up each view id inside a source view, casts it to the field's type and assigns
 * it. unbind() sets every one of those fields back to null. The one-argument constructor uses the
 * window's decor view as the source, so the activity's content view has to be set before it is
 * called. Each binding can be cleared only once.
 */
package com.dalrovo.english.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalrovo.english.R;
import com.dalrovo.english.widget.PortraitButton;

public class UserActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields this binding fills; it is held until unbind(), and null afterwards
     * marks the binding as cleared.
     */
    private UserActivity target;

    @UiThread
    public UserActivity_ViewBinding(UserActivity target) {
        // The decor view is the root of the whole window, so every id inflated into the activity's
        // content can be found below it.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public UserActivity_ViewBinding(UserActivity target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException if the id is not under source or the view has
        // another type. The quoted text names the field in that error message.
        target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
        target.beforeLoginLayout = Utils.findRequiredViewAsType(source, R.id.beforeLoginLayout, "field 'beforeLoginLayout'", RelativeLayout.class);
        target.txtLoginTitle = Utils.findRequiredViewAsType(source, R.id.txtLoginTitle, "field 'txtLoginTitle'", TextView.class);
        target.btnRegister = Utils.findRequiredViewAsType(source, R.id.btnRegister, "field 'btnRegister'", Button.class);
        target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'btnLogin'", Button.class);
        target.btnForgetPassword = Utils.findRequiredViewAsType(source, R.id.btnForgetPassword, "field 'btnForgetPassword'", Button.class);
        target.portraitButton = Utils.findRequiredViewAsType(source, R.id.portraitButton, "field 'portraitButton'", PortraitButton.class);
        target.afterLoginLayout = Utils.findRequiredViewAsType(source, R.id.afterLoginLayout, "field 'afterLoginLayout'", RelativeLayout.class);
        target.userInfoLayout = Utils.findRequiredViewAsType(source, R.id.userInfoLayout, "field 'userInfoLayout'", LinearLayout.class);
        target.txtIdentity = Utils.findRequiredViewAsType(source, R.id.txtIdentity, "field 'txtIdentity'", TextView.class);
        target.txtPhone = Utils.findRequiredViewAsType(source, R.id.txtPhone, "field 'txtPhone'", TextView.class);
        target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btnLogout, "field 'btnLogout'", Button.class);
        target.learnHistoryLayout = Utils.findRequiredViewAsType(source, R.id.learnHistoryLayout, "field 'learnHistoryLayout'", LinearLayout.class);
        // These three indicator fields take a plain View with no cast, and their ids differ from
        // the field names (for example learnDaysIndicator fills learnDaysView).
        target.learnDaysView = Utils.findRequiredView(source, R.id.learnDaysIndicator, "field 'learnDaysView'");
        target.bookCountView = Utils.findRequiredView(source, R.id.bookCountIndicator, "field 'bookCountView'");
        target.wordCountView = Utils.findRequiredView(source, R.id.wordCountIndicator, "field 'wordCountView'");
        target.orderInfoLayout = Utils.findRequiredViewAsType(source, R.id.orderInfoLayout, "field 'orderInfoLayout'", RelativeLayout.class);
        target.orderInfoTextLayout = Utils.findRequiredViewAsType(source, R.id.orderInfoTextLayout, "field 'orderInfoTextLayout'", LinearLayout.class);
        target.txtOrderTitle = Utils.findRequiredViewAsType(source, R.id.txtOrderTitle, "field 'txtOrderTitle'", TextView.class);
        target.txtOrderId = Utils.findRequiredViewAsType(source, R.id.txtOrderId, "field 'txtOrderId'", TextView.class);
        target.txtOrderDate = Utils.findRequiredViewAsType(source, R.id.txtOrderDate, "field 'txtOrderDate'", TextView.class);
        target.txtOrderBookLevel = Utils.findRequiredViewAsType(source, R.id.txtOrderBookLevel, "field 'txtOrderBookLevel'", TextView.class);
        target.orderLayout = Utils.findRequiredViewAsType(source, R.id.orderLayout, "field 'orderLayout'", LinearLayout.class);
        target.txtOrder = Utils.findRequiredViewAsType(source, R.id.txtOrder, "field 'txtOrder'", TextView.class);
        target.btnOrder = Utils.findRequiredViewAsType(source, R.id.btnOrder, "field 'btnOrder'", Button.class);
        target.btnSelectBookLevel = Utils.findRequiredViewAsType(source, R.id.btnSelectBookLevel, "field 'btnSelectBookLevel'", Button.class);
        target.appInfoLayout = Utils.findRequiredViewAsType(source, R.id.appInfoLayout, "field 'appInfoLayout'", RelativeLayout.class);
        target.txtAppVersion = Utils.findRequiredViewAsType(source, R.id.txtAppVersion, "field 'txtAppVersion'", TextView.class);

        // txtViews holds the same two TextViews as txtIdentity and txtPhone, in that order. Each
        // is looked up a second time and put into one list, so code can act on both together.
        target.txtViews = Utils.listOf(
                Utils.findRequiredViewAsType(source, R.id.txtIdentity, "field 'txtViews'", TextView.class),
                Utils.findRequiredViewAsType(source, R.id.txtPhone, "field 'txtViews'", TextView.class));
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is copied and the field is nulled before any view field is cleared, so a second
        // unbind() call fails at the null check instead of clearing twice.
        UserActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping these references means the activity no longer keeps its old view hierarchy
        // reachable once its window is gone.
        target.topLayout = null;
        target.beforeLoginLayout = null;
        target.txtLoginTitle = null;
        target.btnRegister = null;
        target.btnLogin = null;
        target.btnForgetPassword = null;
        target.portraitButton = null;
        target.afterLoginLayout = null;
        target.userInfoLayout = null;
        target.txtIdentity = null;
        target.txtPhone = null;
        target.btnLogout = null;
        target.learnHistoryLayout = null;
        target.learnDaysView = null;
        target.bookCountView = null;
        target.wordCountView = null;
        target.orderInfoLayout = null;
        target.orderInfoTextLayout = null;
        target.txtOrderTitle = null;
        target.txtOrderId = null;
        target.txtOrderDate = null;
        target.txtOrderBookLevel = null;
        target.orderLayout = null;
        target.txtOrder = null;
        target.btnOrder = null;
        target.btnSelectBookLevel = null;
        target.appInfoLayout = null;
        target.txtAppVersion = null;

        // The grouped list is cleared too, because it still references the identity and phone
        // TextViews.
        target.txtViews = null;
    }
}
