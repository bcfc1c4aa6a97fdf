/*
 * Presents a purchasable course offer and drives its payment. On creation it scales the layout,
 * loads the background image and starts QueryProductPortfolioTask, whose result fills
 * productPortfolio and the price views; DoDiscountTaskextends can later replace that price with a
 * server-validated discounted one. For a logged-in user the order button hands the price and the
 * getExtraInfo JSON to a payment screen or SDK, and a success stores orderId, shows a progress
 * dialog and asks User to refresh order info two seconds later. The refreshed order comes back
 * through AfterGetOrder, which retries up to the counter limit until the order id matches, then
 * passes the order to chooseBookLevel.
 */
package com.dalrovo.english;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.ixvevio.pay.PayInfo;
import com.ixvevio.pay.TVPayment;
import com.dalrovo.english.activity.BaseActivity;
import com.dalrovo.english.bean.ProductOrder;
import com.dalrovo.english.dialog.DiscountDialog;
import com.dalrovo.english.user.User;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.www.YunAdapter;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutCourseActivity extends BaseActivity implements User.OrderCallback {
    private static final String TAG = AboutCourseActivity.class.getSimpleName();
    @BindView(R.id.bottomLayout)
    RelativeLayout bottomLayout;
    @BindView(R.id.imgBackground)
    ImageView imgBackground;
    @BindView(R.id.btnOrder)
    Button btnOrder;
    @BindView(R.id.btnDiscount)
    Button btnDiscount;
    @BindView(R.id.orderTextLayout)
    LinearLayout orderTextLayout;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.pricetitle)
    TextView txtPricetitle;
    @BindView(R.id.price)
    TextView txtPrice;
    @BindView(R.id.original_price)
    TextView txtOriginalPrice;
    /**
     * Shown as a long toast by both buttons when User reports no logged-in user.
     */
    public static String LOGIN_REQUIRED = "亲，登录后才能加入英语训练营哦!";

    /**
     * Remaining order refresh attempts. Each mismatched order reply in afterGetOrder decrements
     * it, so starting from 4 the screen refreshes once after payment and retries three more times
     * before giving up. Nothing in this class resets it, so all payments made from one instance of
     * this screen share it.
     */
    int counter = 4;
    /**
     * Order id from the latest successful payment. Non-null means a payment is waiting for
     * confirmation, and AfterGetOrder ignores order replies while it is null. It is cleared once
     * the matching order is found.
     */
    String orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutcourse);
        ButterKnife.bind(this);

        UIFactory.setRelativeLayoutMargin(bottomLayout, 0, 32, 0, 0, -1, 180);
        UIFactory.setRelativeLayoutMargin(orderTextLayout, 40, 0, 0, 0);
        UIFactory.setLinearLayoutMargin(btnOrder, 0, 0, 0, 0, 320, 150);
        UIFactory.setLinearLayoutMargin(btnDiscount, 0, 0, 0, 0, 320, 150);
        btnOrder.setTextSize(Axis.scaleTextSize(40));
        btnDiscount.setTextSize(Axis.scaleTextSize(40));

        UIFactory.setLinearLayoutMargin(txtPricetitle, 16, 0, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtTitle.setTextSize(Axis.scaleTextSize(50));
        txtPricetitle.setTextSize(Axis.scaleTextSize(50));
        txtPrice.setTextSize(Axis.scaleTextSize(72));
        txtOriginalPrice.setTextSize(Axis.scaleTextSize(50));

        // Alpha 0x88 makes the original price about half transparent; the strike-through itself is
        // added as a span when the product data arrives.
        txtOriginalPrice.setTextColor(0x88eeeeee); // LINE THROUGH
        txtPricetitle.setTextColor(0xffffe55e); // YELLOW
        txtPrice.setTextColor(0xffffe55e); // YELLOW

        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked again on every click; without a logged-in user no payment
                // starts.
                User userInstance = User.getUserInstance(AboutCourseActivity.this);
                if (!userInstance.isLoggedIn()) {
                    Toast.makeText(AboutCourseActivity.this, LOGIN_REQUIRED, Toast.LENGTH_LONG).show();
                } else {
                    // Chooses the payment path for a logged-in user: payByShafa goes through the
                    // TVPayment SDK in this activity, while payByDalsaRia launches a separate
                    // payment activity.
                    if ("".equals("com.dalrovo.english.shafa")) {
                        payByShafa(userInstance);
                    } else if ("".equals("")) {
                        payByDalsaRia(userInstance);
                    }
                }
            }
        });

        btnDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User userInstance = User.getUserInstance(AboutCourseActivity.this);
                if (!userInstance.isLoggedIn()) {
                    Toast.makeText(AboutCourseActivity.this, LOGIN_REQUIRED, Toast.LENGTH_LONG).show();
                } else {
                    // The code is read only when the dialog is dismissed, so validation starts
                    // after the user closes it; a null code means nothing is validated.
                    final DiscountDialog discountDialog = new DiscountDialog(AboutCourseActivity.this);
                    discountDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            final String discountCode = discountDialog.getDiscountCode();
                            if (discountCode != null) {
                                Toast.makeText(AboutCourseActivity.this, "正在验证优惠码", Toast.LENGTH_SHORT).show();

                                // Validation runs off the main thread; its onPostExecute updates
                                // mDiscountInfo and, on success, the price used for payment.
                                DoDiscountTaskextends queryTask = new DoDiscountTaskextends();
                                queryTask.execute(discountCode);
                            }
                        }
                    });
                    discountDialog.show();
                }
            }
        });

        // Glide loads whatever AppData holds under ABOUT_COURSE_BG into the background view
        // asynchronously.
        Glide.with(this).load(AppData.getData(this, "ABOUT_COURSE_BG")).into(imgBackground);

        // The product query fills productPortfolio, which both payment paths and getExtraInfo
        // read, so paying relies on this task having finished with a non-null result.
        QueryProductPortfolioTask queryTask = new QueryProductPortfolioTask();
        queryTask.execute();
        // Initial focus goes to the order button so key navigation starts there.
        btnOrder.requestFocus();
    }

    /**
     * Passes product and user data to DalsaRiaPayActivity as string extras. Pprice comes from
     * productPortfolio.price, which holds the discounted price after a successful discount check.
     * Request code 0 is the code onActivityResult matches to read the result.
     */
    private void payByDalsaRia( User userInstance) {
        Intent intent = new Intent();
        intent.setClass(this, DalsaRiaPayActivity.class);

        String pid = "";
        intent.putExtra("PID", pid);
        intent.putExtra("Pname", "");
        intent.putExtra("Pprice", String.valueOf(productPortfolio.price));
        intent.putExtra("Pdesc", "");
        intent.putExtra("Pchannel", "DALSARIA_CHANNEL");

        String extra = getExtraInfo(userInstance).toString();
        intent.putExtra("extra", extra);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // 支付成功
                    Bundle b = data.getExtras();
                    // The trade number returned by the payment activity becomes the order id that
                    // afterGetOrder compares, ignoring case, against each refreshed order.
                    orderId = b.getString("Out_trade_no");
                    progress = ProgressDialog.show(AboutCourseActivity.this, "",
                            "", true);
                    // Waits 2000 ms before the first refresh. The reply reaches AfterGetOrder only
                    // while this activity is resumed, because the callback is registered in
                    // onResume and removed in onPause.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            User instance = User.getUserInstance(AboutCourseActivity.this);
                            instance.refreshOrderInfo();
                        }
                    }, 2000);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Builds a single-item PayInfo with the current product price and the getExtraInfo JSON as
     * custom data, then lets TVPayment report progress through numeric status codes.
     */
    private void payByShafa( User userInstance) {
        PayInfo info = new PayInfo();
        JSONObject jsonExtras = getExtraInfo(userInstance);
        info.setCustomData(jsonExtras);
        info.setName("");
        info.setQuantity(1);
        info.setPrice(productPortfolio.price);
        info.setExtras("", "公众号：甜甜圈ABC");
        TVPayment.create(info, new TVPayment.Callback() {
            @Override
            public void onStatusChanged(int stauts, PayInfo info) {
                switch (stauts) {
                    case 2:
                        // order request failed
                        Toast.makeText(AboutCourseActivity.this, "订单信息请求出错", Toast.LENGTH_SHORT).show();
                        break;
                    case 11:
                        // Status 11 stores the order id from the SDK callback and then runs the
                        // same delayed refresh as a successful activity result.
                        orderId = info.getCallbackOrderID();
                        progress = ProgressDialog.show(AboutCourseActivity.this, "",
                                "", true);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                User instance = User.getUserInstance(AboutCourseActivity.this);
                                instance.refreshOrderInfo();
                            }
                        }, 2000);

                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Collects user and product identifiers for the payment's custom data. The discount code and
     * deducted amount are added only after a discount check has returned data. A JSONException is
     * printed, and the partly filled object is still returned.
     */
    private JSONObject getExtraInfo(User userInstance) {
        JSONObject pay_info = new JSONObject();
        try {
            pay_info.put("user_phone_number", userInstance.getPhoneNumber());
            pay_info.put("user_identity", userInstance.getUserId());
            pay_info.put("product_identity", productPortfolio.identity);
            if ( mDiscountInfo != null ){
                pay_info.put("discount_code", mDiscountInfo.code);
                pay_info.put("discount_value", mDiscountInfo.deducted);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pay_info;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Adding the callback here and removing it in onPause means User only reports orders to
        // this screen while it is in the foreground.
        User.getUserInstance(this).addOrderCallback(this);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        User.getUserInstance(this).removeOrderCallback(this);
        MobclickAgent.onPause(this);
    }

    /**
     * Accepts the order only when it exists, its id equals the expected one ignoring case, and its
     * product is 90_TRAIN_CAMP. It then closes the progress dialog, starts chooseBookLevel and
     * clears orderId, so later order replies are ignored.
     */
    private void afterGetOrder(String expectedOrderInfo, String actuallOrderInfo, ProductOrder productOrder) {
        if (productOrder != null
                && actuallOrderInfo.equalsIgnoreCase(expectedOrderInfo)
                && productOrder.product_identity.equalsIgnoreCase("90_TRAIN_CAMP")) {
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
            User instance = User.getUserInstance(this);
            instance.chooseBookLevel(this, productOrder);
            orderId = null;
        } else {
            // Example: when the payment's first refresh returns a different order, counter goes
            // from 4 to 3 and another refresh is scheduled 2000 ms later. The fourth mismatch
            // brings it to 0 and shows the alert instead.
            counter--;
            if (counter > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        User instance = User.getUserInstance(AboutCourseActivity.this);
                        instance.refreshOrderInfo();
                    }
                }, 2000);
            } else {
                // With no retries left, the progress dialog is closed and an alert is shown whose
                // single neutral button only dismisses it; orderId stays set.
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle("");
                dialog.setMessage("");
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    public void AfterGetOrder(ProductOrder productOrder) {
        // Order updates that arrive with no payment pending are dropped.
        if (orderId != null) {
            afterGetOrder(orderId, productOrder.order_id, productOrder);
        }
    }

    @Override
    public void AfterChooseBookLevel(Boolean isSuccess, ProductOrder productOrder) {
        if (isSuccess) {
            Toast.makeText(AboutCourseActivity.this, "你已成功选择" + productOrder.product_description, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(AboutCourseActivity.this,
                    "",
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Indeterminate dialog shown while an order is being confirmed. It is set to null after
     * dismissal, so the success path and the give-up path never dismiss it twice.
     */
    ProgressDialog progress;

    private class QueryProductPortfolioTask extends AsyncTask<Void, Void, ProductPortfolio> {


        @Override
        protected ProductPortfolio doInBackground(Void... params) {
            String productPortfolioJSON = YunAdapter.queryProductPortfolio("90_TRAIN_CAMP");
            ProductPortfolio info = null;
            if (productPortfolioJSON != null && !productPortfolioJSON.isEmpty()) {
                Gson gson = new Gson();
                Type fooType = new TypeToken<ProductPortfolio>() {
                }.getType();
                info = gson.fromJson(productPortfolioJSON, fooType);
            }
            return info;
        }

        @Override
        protected void onPostExecute(ProductPortfolio productPortfolioInfo) {
            super.onPostExecute(productPortfolioInfo);
            // Assigned even when null, so a failed query leaves productPortfolio null and the
            // price views keep their previous text.
            productPortfolio = productPortfolioInfo;
            if (productPortfolioInfo != null) {
                if (productPortfolioInfo.description != null) {
                    txtTitle.setText(productPortfolioInfo.description);
                }
                txtPricetitle.setText("");
                txtPrice.setText(String.valueOf(productPortfolioInfo.price));
                price = productPortfolioInfo.price;
                // The StrikethroughSpan covers the whole original price text;
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either end from extending the
                // span.
                SpannableStringBuilder ssb = new SpannableStringBuilder(""
                        + productPortfolioInfo.original_price);
                StrikethroughSpan statusStrikethrough = new StrikethroughSpan();
                ssb.setSpan(statusStrikethrough, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtOriginalPrice.setText(ssb);
            }
        }
    }

    ProductPortfolio productPortfolio;
    double price;

    /**
     * Gson target for the product query. Field names must match the JSON keys, and missing numbers
     * stay 0.
     */
    private class ProductPortfolio {
        String identity;
        String description;
        double price;
        double original_price;
    }

    DiscountInfo  mDiscountInfo;

    /**
     * The fields are boxed Doubles, so Gson leaves absent values null. onPostExecute relies on
     * this to tell a rejected code from a priced one.
     */
    private class DiscountInfo {
        String code;
        Double price;
        Double discountedPrice;
        Double deducted;
    }

    private class DoDiscountTaskextends extends AsyncTask<String, Void, DiscountInfo> {
        @Override
        protected DiscountInfo doInBackground(String... params) {
            // Only the first argument is read; the single call site passes exactly one code.
            String discountCode = params[0];
            String discountInfoJSON = YunAdapter.doDiscount("90_TRAIN_CAMP", discountCode);
            DiscountInfo info = null;
            if (discountInfoJSON != null && !discountInfoJSON.isEmpty()) {
                Gson gson = new Gson();
                Type fooType = new TypeToken<DiscountInfo>() {
                }.getType();
                info = gson.fromJson(discountInfoJSON, fooType);
            }
            return info;
        }

        @Override
        protected void onPostExecute(DiscountInfo discountInfo) {
            super.onPostExecute(discountInfo);
            // The reply replaces any earlier discount, so a failed check also drops the discount
            // fields from getExtraInfo.
            mDiscountInfo = discountInfo;
            if (mDiscountInfo != null  && mDiscountInfo.discountedPrice != null){
                // Overwrites the portfolio price so the next payment charges the discounted
                // amount.
                productPortfolio.price = mDiscountInfo.discountedPrice;
                // The price fades out over 400 ms and its text is swapped when the fade ends. It
                // then fades back in over 200 ms and stays visible because of fillAfter.
                AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
                alphaAnimation1.setDuration(400);
                alphaAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        txtPrice.setText( String.valueOf(mDiscountInfo.discountedPrice) );
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
                        alphaAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
                        alphaAnimation.setDuration(200);
                        txtPrice.startAnimation(alphaAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                txtPrice.startAnimation(alphaAnimation1);
                // Toasts the deducted amount from the server reply.
                Toast.makeText(AboutCourseActivity.this, "" + mDiscountInfo.deducted, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AboutCourseActivity.this, "", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
