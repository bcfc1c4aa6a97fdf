/*
 * Shows the home screen: three large round buttons and a user icon, each opening its own activity,
 * with button images loaded through Glide from AppData keys. onCreate sizes and wires the views
 * and takes the shared User. Between onResume and onPause the activity is registered as that
 * User's login and order listener, and those callbacks swap the middle button's image and
 * portrait. An order for the 90-day camp triggers User.chooseBookLevel at most once per creation,
 * guarded by freshLaunch, and its result comes back through AfterChooseBookLevel. Back asks for
 * confirmation before resetting download state and finishing.
 */
package com.dalrovo.english;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bmob.sms.BmobSMS;

import com.bumptech.glide.Glide;
import com.dalrovo.english.activity.BaseActivity;
import com.dalrovo.english.activity.UserActivity;
import com.dalrovo.english.bean.BookConstants;
import com.dalrovo.english.bean.ProductOrder;
import com.dalrovo.english.user.User;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.Network;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.widget.MainRoundButton;
import com.dalrovo.english.www.DownloadService;

/**
 * Receives login events and order results from User, but only after onResume has added this
 * activity with addCallback and addOrderCallback.
 */
public class IndexActivity extends  BaseActivity implements User.UserCallback, User.OrderCallback {
    @BindView(R.id.buttonLayout0)
    MainRoundButton buttonLayout0; //体验按钮
    @BindView(R.id.buttonLayout1)
    MainRoundButton buttonLayout1; //精品课程
    @BindView(R.id.buttonLayout2)
    MainRoundButton buttonLayout2;
    @BindView(R.id.imgAboutUser)
    ImageView imgAboutUser;
    /**
     * Shared instance from User.getUserInstance, set at the end of onCreate and used by onResume
     * and onPause to add and remove this activity as a listener.
     */
    User user;
    /**
     * True from onCreate until the first onPause or the first camp order handled in AfterGetOrder,
     * so the automatic book-level choice can only happen in the first visible period after
     * creation.
     */
    boolean freshLaunch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        imgAboutUser.setPadding(Axis.scale(20), Axis.scale(20), Axis.scale(20), Axis.scale(20));
        imgAboutUser.setFocusable(true);
        UIFactory.setRelativeLayoutMargin(imgAboutUser, 0, 64, 64, 0, 150, 150);

        UIFactory.setRelativeLayoutMargin(buttonLayout0, 0, 0, 0, 0, 560, 560);
        UIFactory.setRelativeLayoutMargin(buttonLayout1, 80, 0, 80, 0, 560, 560);
        UIFactory.setRelativeLayoutMargin(buttonLayout2, 0, 0, 0, 0, 560, 560);

        buttonLayout0.requestFocus();
        buttonLayout0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IndexActivity.this, BookTrialActivity.class);
                IndexActivity.this.startActivity(intent);
            }
        });

        // Requested after buttonLayout0, so this later request wins and buttonLayout1 holds the
        // focus when the screen opens.
        buttonLayout1.requestFocus();
        buttonLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IndexActivity.this, BookSubscribeActivity.class);
                IndexActivity.this.startActivity(intent);
            }
        });

        buttonLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IndexActivity.this, AboutCourseActivity.class);
                IndexActivity.this.startActivity(intent);
            }
        });

        imgAboutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IndexActivity.this, UserActivity.class);
                IndexActivity.this.startActivity(intent);

            }
        });
        // Focus drives a looping pulse on the user icon and a short settle-back when focus leaves;
        // each startAnimation replaces whatever animation the view is running.
        imgAboutUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    imgAboutUser.setBackgroundResource(R.drawable.about_user_on);
                    ScaleAnimation sa = new ScaleAnimation(1.0f,1.1f,1.0f,1.1f
                            , ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    //根据ImageView的中心点作为缩放的中心点。
                    sa.setInterpolator(new DecelerateInterpolator());
                    // REVERSE with INFINITE repeats makes the icon grow to 1.1 over 1000 ms,
                    // shrink back over the next 1000 ms, and loop until focus changes.
                    sa.setRepeatMode(Animation.REVERSE);
                    sa.setRepeatCount(Animation.INFINITE);
                    sa.setDuration(1000);
                    imgAboutUser.startAnimation(sa);
                }else {
                    imgAboutUser.setBackgroundResource(R.drawable.about_user_off);

                    // Scales from 1.1 back to 1.0 in 300 ms; the y pivot is 0.7 of the height, not
                    // the centre used by the focus animation.
                    ScaleAnimation sa = new ScaleAnimation(1.1f,1.0f,1.1f,1.0f
                            , ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.7f);
                    sa.setDuration(300);
                    // fillAfter keeps the end scale of 1.0 once the 300 ms run ends.
                    sa.setFillAfter(true);
                    imgAboutUser.startAnimation(sa);
                }
            }
        });

        BmobSMS.initialize(this, "YOUR_BMOB_APP_ID");

        // Also called by ZMApplication.onCreate; here it gets the activity as context.
        BookConstants.init(this);

        // These are only the start images; buttonLayout1's image can later be replaced by OnLogin
        // or AfterGetOrder with another AppData key.
        Glide.with(this).load(AppData.getData(this,"HOME_TRIAL_BUTTON")).into(buttonLayout0.getImageIcon());
        Glide.with(this).load(AppData.getData(this,"HOME_L1_BUTTON")).into(buttonLayout1.getImageIcon());
        Glide.with(this).load(AppData.getData(this,"HOME_ABOUT_BUTTON")).into(buttonLayout2.getImageIcon());

        freshLaunch = true;
        user = User.getUserInstance(this);
        // The middle button's portrait comes from the User; OnLogin refreshes it after a login.
        buttonLayout1.getImagePortait().setImageResource(user.getPortraitResource());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The warning is only shown; the listeners below are still registered without a network.
        if(!Network.isNetworkAvailable(this)){
            Toast.makeText(this, "无网络，请检查您的网络连接", Toast.LENGTH_LONG).show();
        }
        // Paired with the removals in onPause; adding here rather than in onCreate re-registers
        // the listeners each time the screen comes back.
        user.addCallback(this);
        user.addOrderCallback(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        user.removeCallback(this);
        user.removeOrderCallback(this);
        // Clearing here means returning to this screen later will not trigger chooseBookLevel
        // again from AfterGetOrder.
        freshLaunch = false;
    }

    @Override
    public void onBackPressed() {
        // The confirm button resets download state and closes the activity, while the cancel
        // button has no listener and just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert) //设置标题的图片
                .setTitle("提示") //设置对话框的标题
                .setMessage("要离开甜甜圈英语了吗?") //设置对话框的内容
                //设置对话框的按钮
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Goes through ZMApplication.resetState, which does nothing if the
                        // download service has not connected yet.
                        ZMApplication.getInstance().resetState();
                        IndexActivity.this.finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Updates the middle button after a login: always its portrait, and its image from the
     * LEVEL_ONE download state.
     */
    @Override
    public void OnLogin(User user, User.USER_LOGIN_CODE code) {
        buttonLayout1.getImagePortait().setImageResource(user.getPortraitResource());
        // ZMApplication fills this field only after the service binding connects. Until then it is
        // null, and no category counts as available.
        DownloadService downloadService = ZMApplication.getInstance().downloadService;;

        DownloadService.BookCategoryState state = downloadService == null ? null : downloadService.getCategoryState(DownloadService.BookCategory.LEVEL_THREE);
        if(state == DownloadService.BookCategoryState.BP_AVAILABLE){
        }
        state = downloadService == null ? null : downloadService.getCategoryState(DownloadService.BookCategory.LEVEL_TWO);
        if(state == DownloadService.BookCategoryState.BP_AVAILABLE){
        }
        // Only the LEVEL_ONE state changes the image: BP_AVAILABLE loads HOME_L1_BUTTON, while any
        // other state, including null when the service is not yet bound, loads
        // HOME_ANONYMOUS_BUTTON.
        state = downloadService == null ? null : downloadService.getCategoryState(DownloadService.BookCategory.LEVEL_ONE);
        if(state == DownloadService.BookCategoryState.BP_AVAILABLE){
            Glide.with(this).load(AppData.getData(this,"HOME_L1_BUTTON")).into(buttonLayout1.getImageIcon());
        }else {
            Glide.with(this).load(AppData.getData(this,"HOME_ANONYMOUS_BUTTON")).into(buttonLayout1.getImageIcon());
        }
    }

    @Override
    public void OnLogout() {

    }

    /**
     * Picks the middle button's image from the order's category; a null order changes nothing.
     */
    @Override
    public void AfterGetOrder(ProductOrder order) {
        if(order != null){
            if(order.product_identity.equalsIgnoreCase("90_TRAIN_CAMP")){//90天训练营
                // Only the first camp order after creation and before any pause calls
                // chooseBookLevel; later orders, for example after returning from another screen,
                // skip it because freshLaunch is then false.
                if(freshLaunch){
                    user.chooseBookLevel(this, order);//更新绘本
                    freshLaunch = false;
                }

            }else {//非90天训练营类型的课程
                // Maps each category to an AppData key, e.g. LEVEL_TWO loads HOME_L2_BUTTON; any
                // other category, including null, leaves the current image.
                DownloadService.BookCategory bc = order.getBookCategory();
                if(bc == DownloadService.BookCategory.LEVEL_ONE){
                    Glide.with(this).load(AppData.getData(this,"HOME_L1_BUTTON")).into(buttonLayout1.getImageIcon());
                }else if(bc == DownloadService.BookCategory.LEVEL_TWO){
                    Glide.with(this).load(AppData.getData(this,"HOME_L2_BUTTON")).into(buttonLayout1.getImageIcon());
                }else if(bc == DownloadService.BookCategory.LEVEL_THREE){
                    Glide.with(this).load(AppData.getData(this,"HOME_L3_BUTTON")).into(buttonLayout1.getImageIcon());
                }else if(bc == DownloadService.BookCategory.LEVEL_ONE_TRIAL){
                    Glide.with(this).load(AppData.getData(this,"HOME_LEVEL_ONE_TRIAL")).into(buttonLayout1.getImageIcon());
                }
            }
        }
    }

    /**
     * Reports the outcome of the chooseBookLevel call made in AfterGetOrder as a short toast,
     * naming the order's product_description on success and asking the user to contact support on
     * failure.
     */
    @Override
    public void AfterChooseBookLevel(Boolean isSuccess, ProductOrder order) {
        if(isSuccess){
            Toast.makeText(this, "你已成功选择" +  order.product_description, Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(this, "甜甜圈绘本选择失败，请联系客服", Toast.LENGTH_SHORT).show();
        }
    }
}
