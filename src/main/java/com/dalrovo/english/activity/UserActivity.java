/*
 * Runs the user centre screen. ButterKnife.bind fills the view fields in onCreate, and then the
 * click handlers are wired. Each dialog reports its outcome through fields read in its dismiss
 * listener. User callbacks drive what is shown: OnLogin swaps in the logged-in panel and draws the
 * figures, OnLogout swaps back, and AfterGetOrder shows either the order or the buy button. The
 * loginStarted flag links a wrong-password message to logins this screen began.
 */
package com.dalrovo.english.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dalrovo.english.AboutCourseActivity;
import com.dalrovo.english.R;
import com.dalrovo.english.bean.ProductOrder;
import com.dalrovo.english.dialog.SelectPortraitDialog;
import com.dalrovo.english.dialog.UserLoginDialog;
import com.dalrovo.english.dialog.UserRegisterDialog;
import com.dalrovo.english.dialog.UserResetPasswordDialog;
import com.dalrovo.english.event.BookEvent;
import com.dalrovo.english.user.User;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.widget.PortraitButton;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The user centre: log in, register or reset the password while logged out; the portrait, the
 * learning figures, the order and logging out while logged in. It listens to User only between
 * onResume and onPause.
 */
public class UserActivity extends BaseActivity implements User.UserCallback, User.OrderCallback {
    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call; they
     * are package-visible so the binding can assign them.
     */
    RelativeLayout topLayout;
    RelativeLayout beforeLoginLayout;
    TextView txtLoginTitle;
    Button btnRegister;
    Button btnLogin;
    Button btnForgetPassword;
    PortraitButton portraitButton;
    RelativeLayout afterLoginLayout;
    LinearLayout userInfoLayout;
    TextView txtIdentity;
    TextView txtPhone;
    Button btnLogout;
    LinearLayout learnHistoryLayout;
    View learnDaysView;
    View bookCountView;
    View wordCountView;
    RelativeLayout orderInfoLayout;
    LinearLayout orderInfoTextLayout;
    TextView txtOrderTitle;
    TextView txtOrderId;
    TextView txtOrderDate;
    TextView txtOrderBookLevel;
    LinearLayout orderLayout;
    TextView txtOrder;
    Button btnOrder;
    Button btnSelectBookLevel;
    RelativeLayout appInfoLayout;
    TextView txtAppVersion;
    /**
     * Each of these is given the same scaled text size in onCreate.
     */
    List<TextView> txtViews;

    /**
     * The shared User instance; its callbacks reach this screen only between onResume and onPause.
     */
    User user;
    /**
     * The last order from AfterGetOrder, or null when none has arrived; it is passed to
     * chooseBookLevel.
     */
    ProductOrder order;
    /** Set when this screen started a login, so only its outcome is reported. */
    boolean loginStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Binding must come before any use of the view fields below.
        ButterKnife.bind(this);
        user = User.getUserInstance(this);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserLoginDialog dialog = new UserLoginDialog(UserActivity.this);
                // The flag is set before the dialog opens. On dismiss it is cleared unless the
                // dialog closed with LOGIN_LOGGING_IN; in that case OnLogin clears it when the
                // result comes.
                loginStarted = true;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (dialog.returnCode != UserLoginDialog.LOGIN_LOGGING_IN) {
                            loginStarted = false;
                        }
                    }
                });
                dialog.show();
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserRegisterDialog dialog = new UserRegisterDialog(UserActivity.this);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        showMessage(dialog.message);
                        // After a successful registration the flag is set before autoLogin, so a
                        // rejected login still shows the error message.
                        if (dialog.returnCode == UserRegisterDialog.REGISTER_SUCCESS) {
                            loginStarted = true;
                            user.autoLogin();
                        }
                    }
                });
                dialog.show();
            }
        });
        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UserResetPasswordDialog dialog = new UserResetPasswordDialog(UserActivity.this);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // showMessage skips a null message, so a dialog closed without a result
                        // shows nothing.
                        showMessage(dialog.message);
                    }
                });
                dialog.show();
            }
        });
        portraitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SelectPortraitDialog dialog = new SelectPortraitDialog(UserActivity.this, user.getPortraitResource());
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // The dialog's selection is written back on every dismiss, and the button
                        // is redrawn from what User then returns.
                        user.setPortraitResource(dialog.selectedPortraitResId);
                        portraitButton.setPortrait(user.getPortraitResource());
                    }
                });
                dialog.show();
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                user.logout();
            }
        });
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UserActivity.this, AboutCourseActivity.class);
                startActivity(intent);
            }
        });
        btnSelectBookLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the order from the last AfterGetOrder, which is null if none has arrived.
                user.chooseBookLevel(UserActivity.this, order);
            }
        });

        for (TextView txt : txtViews) {
            // Every view in txtViews gets the size Axis.scaleTextSize(50).
            txt.setTextSize(Axis.scaleTextSize(50));
        }
        try {
            // If the package lookup fails, the stack trace is printed and the text keeps its
            // layout value.
            txtAppVersion.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adding the callbacks here and removing them in onPause keeps User from updating views
        // while the screen is paused.
        user.addCallback(this);
        user.addOrderCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        user.removeCallback(this);
        user.removeOrderCallback(this);
    }

    private void showMessage(String message) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void OnLogin(User user, User.USER_LOGIN_CODE code) {
        // The error toast appears only for a login this screen started that ended UNAUTHORIZED.
        // Every other failure just shows the logged-out panel.
        if (!user.isLoggedIn()) {
            if (loginStarted && code == User.USER_LOGIN_CODE.UNAUTHORIZED) {
                loginStarted = false;
                showMessage("手机号码或密码错误");
            }
            OnLogout();
            return;
        }
        // Success clears the flag whichever path started the login.
        loginStarted = false;
        beforeLoginLayout.setVisibility(View.GONE);
        afterLoginLayout.setVisibility(View.VISIBLE);
        portraitButton.setPortrait(user.getPortraitResource());
        txtIdentity.setText(String.valueOf(user.getUserId()));
        txtPhone.setText(user.getPhoneNumber());
        BookEvent bookEvent = user.getEventLogger().getBookEvent();
        // The login count is shown as the learning-days figure.
        showFigure(learnDaysView, user.getLoginCount());
        showFigure(bookCountView, bookEvent.getFinishedBookNumber());
        showFigure(wordCountView, bookEvent.getLearnedWordNumber());
        portraitButton.requestFocus();
    }

    /** An indicator is a bar whose length grows with the figure, which it also reads out. */
    private void showFigure(View indicator, int figure) {
        // The width is 40 plus 20 per unit, capped at 60 units, then scaled. For example, 5 gives
        // 140 and 100 gives 40 + 1200 = 1240, the same as 60.
        indicator.getLayoutParams().width = Axis.scale(40 + 20 * Math.min(figure, 60));
        indicator.setContentDescription(String.valueOf(figure));
        indicator.requestLayout();
    }

    @Override
    public void OnLogout() {
        afterLoginLayout.setVisibility(View.GONE);
        beforeLoginLayout.setVisibility(View.VISIBLE);
        btnLogin.requestFocus();
    }

    @Override
    public void AfterGetOrder(ProductOrder order) {
        this.order = order;
        // Exactly one of the order details and the buy panel is visible, depending on whether an
        // order exists.
        orderInfoTextLayout.setVisibility(order == null ? View.GONE : View.VISIBLE);
        orderLayout.setVisibility(order == null ? View.VISIBLE : View.GONE);
        if (order != null) {
            txtOrderId.setText(order.order_id);
            // A missing payment time shows as empty. Locale.US keeps the yyyy-MM-dd digits plain
            // whatever the device locale.
            txtOrderDate.setText(order.payment_time == null ? ""
                    : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(order.payment_time));
            txtOrderBookLevel.setText(order.product_description);
            // The level button shows only for the PRODUCT_90_TRAIN_CAMP product, compared ignoring
            // case; a null product_identity compares false and hides it.
            btnSelectBookLevel.setVisibility(ProductOrder.PRODUCT_90_TRAIN_CAMP.equalsIgnoreCase(order.product_identity)
                    ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void AfterChooseBookLevel(Boolean isSuccess, ProductOrder order) {
        // On success the updated order is shown again through AfterGetOrder.
        if (isSuccess) {
            Toast.makeText(this, "你已成功选择" + order.product_description, Toast.LENGTH_SHORT).show();
            AfterGetOrder(order);
        } else {
            Toast.makeText(this, "甜甜圈绘本选择失败，请联系客服", Toast.LENGTH_SHORT).show();
        }
    }
}
