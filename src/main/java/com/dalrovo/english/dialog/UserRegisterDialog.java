/*
 * Runs a four-step sign-up on a numeric keyboard: enter a phone number, verify an SMS code, set a
 * password, and confirm it. setStep stores the step code in the keyboard's tag and relabels the
 * keyboard and title, while the confirm listener advances and the back listener steps back one
 * stage, both by reading that tag. The phone step first asks YunAdapter whether the number is
 * registered, then requests a code through BmobSMS; the send time is kept in the "Register" shared
 * preferences to enforce a 60-second wait before another request. Only the final step calls the
 * server's signup, stores the user locally on success, and closes with returnCode and message set
 * for the caller.
 */
package com.dalrovo.english.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bmob.sms.BmobSMS;
import cn.bmob.sms.exception.BmobException;
import cn.bmob.sms.listener.RequestSMSCodeListener;
import cn.bmob.sms.listener.VerifySMSCodeListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrovo.english.R;
import com.dalrovo.english.user.User;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.OkHttpManager;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.widget.NumericalKeyboard;
import com.dalrovo.english.www.YunAdapter;

import java.lang.reflect.Type;

public class UserRegisterDialog extends Dialog{

    /**
     * Result codes for returnCode, which starts as REGISTER_CANCEL so any close that never reaches
     * a signup callback reports a cancel. The step codes below are stored in the keyboard's tag
     * and compared by setStep and by both listeners.
     */
    public static final int REGISTER_FAIL = 0, REGISTER_SUCCESS = 1, REGISTER_CANCEL = 2;

    //获得验证码，发送，设置密码，确认密码
    static final Integer GET_CODE = 0, CODE_VERIFY = 1, SET_PASSWORD = 2, CONFIRM_PASSWORD = 3;
    /**
     * Preference key for the millisecond timestamp of the last successful code request, which
     * setStep reads to compute the remaining wait.
     */
    static final String KEY_LAST_SMSCODE_TIME = "KEY_LAST_SMSCODE_TIME";

    private SharedPreferences preferences;
    public int returnCode = REGISTER_CANCEL;
    public String message;
    /**
     * Together with password and smsCode below, carries each step's input forward to the final
     * signup call.
     */
    String phoneNumber;
    private String password, smsCode;
    int code;
    /**
     * Only one cooldown timer runs at a time: setStep cancels any existing one before starting
     * another, and onFinish sets the field back to null.
     */
    private CountDownTimer countDownTimer = null;

    @BindView(R.id.root_view)
    LinearLayout rootView;

    @BindView(R.id.txtTitle)
    TextView txtTitle;

    @BindView(R.id.keyboard)
    NumericalKeyboard numericalKeyboard;

    public UserRegisterDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_register);
        ButterKnife.bind(this, this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        UIFactory.setLinearLayoutMargin(rootView, 0, 0, 0, 0, 1100, 850);
        UIFactory.setLinearLayoutMargin(txtTitle, 0, 24, 0, 24);

        txtTitle.setTextSize(Axis.scaleTextSize(60));
        // Opened before the first setStep because the phone step reads the last send time from it.
        preferences = getContext().getSharedPreferences("Register", Context.MODE_PRIVATE);

        setStep(GET_CODE);

        numericalKeyboard.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //输入手机号，发送验证码
                if(numericalKeyboard.getTag() == GET_CODE) {
                    phoneNumber = numericalKeyboard.getInput();

                    // Only a minimum is checked: 11 or more digits go on to the registration
                    // check, and fewer show a toast and keep this step.
                    if(phoneNumber.length() < 11)
                        Toast.makeText(getContext(), "手机号码需要11位", Toast.LENGTH_LONG).show();

                    //请求验证码之前先检查电话号码是否已被注册
                    else YunAdapter.wasPhoneRegistered(phoneNumber, new OkHttpManager.OkHttpCallback() {
                        // Both callbacks wrap their UI work in a Runnable posted through a new
                        // Handler; the step changes only after a successful code request further
                        // down.
                        @Override
                        public void onError(String response) {

                            //弹出Toast提示注册服务访问失败
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), "注册服务访问失败", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(String response) {
                            Gson gson=new Gson();
                            Type fooType=new TypeToken<WasRegistered>(){}.getType();
                            // Gson fills WasRegistered by field name, so a reply lacking
                            // "wasregisted" leaves it false and the number is treated as
                            // unregistered.
                            final WasRegistered wasRegistered=gson.fromJson(response, fooType);

                            //手机号未被注册
                            if(!wasRegistered.wasregisted) {
                                //请求获取验证码
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), "正在发送验证码，请稍候...", Toast.LENGTH_SHORT).show();
                                        BmobSMS.requestSMSCode(getContext(), phoneNumber, "register", new RequestSMSCodeListener() {

                                            @Override
                                            public void done(Integer smsId, BmobException ex) {
                                                if(ex == null){//验证码发送成功
                                                    // Recorded only when the send succeeds, so a failed
                                                    // send does not start the 60-second wait when the
                                                    // user later returns to the phone step.
                                                    preferences.edit().putLong(KEY_LAST_SMSCODE_TIME, System.currentTimeMillis()).commit();
                                                    Toast.makeText(getContext(), "验证码已发送至你的手机", Toast.LENGTH_SHORT).show();
                                                    // smsId is kept in code; the verification below uses
                                                    // the phone number and the typed code instead.
                                                    code = smsId;
                                                    setStep(CODE_VERIFY);
                                                } else {
                                                    Toast.makeText(getContext(), "验证码发送失败，请检查手机号码是否正确", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    }
                                });

                            }
                            //已被注册
                            else {
                                //弹出Toast
                                new Handler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), "手机号码已注册", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    });
                }

                //输入、验证验证码
                else if(numericalKeyboard.getTag() == CODE_VERIFY) {
                    smsCode = numericalKeyboard.getInput();

                    // The step advances only inside this callback, so a wrong code shows a toast
                    // and leaves the user on the verify step to try again.
                    BmobSMS.verifySmsCode(getContext(), phoneNumber, smsCode, new VerifySMSCodeListener(){
                        @Override
                        public void done(BmobException ex) {
                            if(ex == null){//短信验证码已验证成功

                                Toast.makeText(getContext(), "手机号验证通过", Toast.LENGTH_SHORT).show();
                                setStep(SET_PASSWORD);
                            } else {
                                Toast.makeText(getContext(), "验证失败，请检查验证码是否正确", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

                //设置密码
                else if(numericalKeyboard.getTag() == SET_PASSWORD) {
                    //密码长度太短
                    if(numericalKeyboard.getInput().length() < 6) Toast.makeText(getContext(), "密码至少需要6位", Toast.LENGTH_SHORT).show();
                    else {
                        // Minimum six characters: "12345" is refused above, while "123456" is kept
                        // and leads to the confirm step.
                        password = numericalKeyboard.getInput();
                        setStep(CONFIRM_PASSWORD);
                    }
                }

                //确认密码
                else if(numericalKeyboard.getTag() == CONFIRM_PASSWORD) {
                    // On a match, the verified smsCode goes to signup with the credentials, and
                    // returnCode and message are set before dismiss so the caller sees them once
                    // the dialog closes.
                    String confirmpassword = numericalKeyboard.getInput();

                    //相同则注册
                    if(password.equals(confirmpassword)) {

                        //在服务器注册
                        YunAdapter.signup(phoneNumber, password, smsCode, new OkHttpManager.OkHttpCallback() {
                            @Override
                            public void onError(String response) {
                                returnCode = REGISTER_FAIL;
                                message = "网络异常，请稍后重试";
                                dismiss();
                            }

                            // The user is stored locally only after the server reports success,
                            // and then the dialog closes with REGISTER_SUCCESS.
                            @Override
                            public void onSuccess(String response) {
                                //注册于本地
                                User.getUserInstance(getContext()).persistUserInfo(phoneNumber, password);
                                returnCode = REGISTER_SUCCESS;
                                message = "您已成功注册甜甜圈英语";
                                dismiss();
                            }
                        });

                    }
                    //不同要求重新输入
                    else {
                        // A mismatch sends the user back to enter a new password, not just the
                        // confirmation; password is overwritten once the next entry passes the
                        // length check.
                        setStep(SET_PASSWORD);
                        Toast.makeText(getContext(), "密码不一致，请重新输入", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        numericalKeyboard.setGoBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag is read once into a local, so even though the checks below are separate
                // ifs, setStep changing the tag inside one branch cannot trigger a later one, and
                // at most one branch runs per press.
                int tag = (int) numericalKeyboard.getTag();

                if(tag == GET_CODE) {
                    //返回无注册动作
                    returnCode = REGISTER_CANCEL;
                    dismiss();
                }
                if(tag == CODE_VERIFY) {
                    setStep(GET_CODE);
                    // Refills the number after setStep relabels the keyboard; a running cooldown
                    // timer also refills it on every tick.
                    numericalKeyboard.setText(phoneNumber);
                }
                if(tag == SET_PASSWORD) {
                    // Going back from the password step requests no new code; the user enters the
                    // code already received again.
                    setStep(CODE_VERIFY);
                }
                if(tag == CONFIRM_PASSWORD) {
                    setStep(SET_PASSWORD);
                }
            }
        });

    }

    private void setStep(int step) {

        if(step == GET_CODE) {
            // -1 marks that no code was sent before and leads straight to the plain label.
            long lastSendCodetime = preferences.getLong(KEY_LAST_SMSCODE_TIME, -1);
            if(lastSendCodetime > 0) {
                // Remaining wait in ms: a code sent 15 s ago gives 60000 − 15000 = 45000, so the
                // timer runs for 45 s, while at 60 s or later the result is zero or negative and
                // no wait applies.
                long duration = 60 * 1000 - (System.currentTimeMillis() - lastSendCodetime);
                if(duration > 0) {
                    if(countDownTimer != null)
                        countDownTimer.cancel();
                    // The action is turned off for the wait and back on in onFinish. Each tick
                    // re-runs initState with the remaining whole seconds (45000 ms shows 45) and
                    // puts the typed number back.
                    numericalKeyboard.setEnableAction(false);
                    countDownTimer = new CountDownTimer(duration, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            numericalKeyboard.initState("输入电话号码", "获取\n验证码\n(" + (millisUntilFinished / 1000) + ")");
                            if (phoneNumber != null && !phoneNumber.isEmpty())
                                numericalKeyboard.setText(phoneNumber);
                        }

                        @Override
                        public void onFinish() {
                            countDownTimer = null;
                            numericalKeyboard.setEnableAction(true);
                            numericalKeyboard.initState("输入电话号码", "获取\n验证码");
                            if (phoneNumber != null && !phoneNumber.isEmpty())
                                numericalKeyboard.setText(phoneNumber);
                        }
                    }.start();
                }
                else
                    numericalKeyboard.initState("输入电话号码", "获取\n验证码");
            }
            else
                numericalKeyboard.initState("输入电话号码", "获取\n验证码");

            numericalKeyboard.setTag(GET_CODE);
            // The title holds both stages in one string, and the span halves the inactive stage.
            // Index 12 is where "2. 设置密码" starts after the five spaces, so during the phone steps
            // the second stage is shown at half size.
            SpannableString spannableString = new SpannableString("1.手机号验证     2. 设置密码");
            spannableString.setSpan(new RelativeSizeSpan(0.5f), 12, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtTitle.setText(spannableString);
        }

        else if(step == CODE_VERIFY) {
            numericalKeyboard.setTag(CODE_VERIFY);
            numericalKeyboard.initState("输入验证码", "确 定");
            SpannableString spannableString = new SpannableString("1.手机号验证     2. 设置密码");
            spannableString.setSpan(new RelativeSizeSpan(0.5f), 12, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtTitle.setText(spannableString);
        }

        else if(step == SET_PASSWORD) {
            numericalKeyboard.setTag(SET_PASSWORD);
            numericalKeyboard.initState("输入密码", "确 定");
            SpannableString spannableString = new SpannableString("1.手机号验证     2. 设置密码");
            // The range 0 to 8 covers "1.手机号验证" plus one following space, halving the first stage
            // once the phone is verified.
            spannableString.setSpan(new RelativeSizeSpan(0.5f), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtTitle.setText(spannableString);
        }

        else if(step == CONFIRM_PASSWORD) {
            numericalKeyboard.setTag(CONFIRM_PASSWORD);
            numericalKeyboard.initState("再次输入密码确认", "完 成");
            SpannableString spannableString = new SpannableString("1.手机号验证     2. 设置密码");
            spannableString.setSpan(new RelativeSizeSpan(0.5f), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtTitle.setText(spannableString);
        }

    }

    /**
     * Gson target for the registration-check reply; the field name has to match the JSON key
     * exactly.
     */
    public static class WasRegistered{
        public boolean wasregisted;
    }
}
