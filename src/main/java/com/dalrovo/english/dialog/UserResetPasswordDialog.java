/*
 * Runs a four-step numeric-keypad flow for resetting a password: enter a phone number, check with
 * the server that it is registered and request an SMS code, verify the code, then type the new
 * password twice and send it to the server. The step lives in the keyboard's tag, which setStep
 * writes and both the confirm and back listeners read to pick what to do. A 60-second resend
 * cooldown is kept in SharedPreferences, so it also covers other instances of this dialog. The
 * outcome is left in returnCode and message before the dialog dismisses itself.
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

public class UserResetPasswordDialog extends Dialog {

    /**
     * SharedPreferences key holding the wall-clock millis of the last successful SMS code request;
     * setStep(GET_CODE) reads it to start the cooldown.
     */
    static final String KEY_LAST_SMSCODE_TIME = "KEY_LAST_SMSCODE_TIME";
    public static final int RESET_FAIL = 0;
    public static final int RESET_SUCCESS = 1;
    public static final int RESET_CANCEL = 2;
    /**
     * Step markers stored as the keyboard tag; the confirm listener compares the tag to these same
     * Integer objects with ==, so the tag must only ever be set from these constants.
     */
    static final Integer GET_CODE = 0;
    static final Integer CODE_VERIFY = 1;
    static final Integer SET_PASSWORD = 2;
    static final Integer CONFIRM_PASSWORD = 3;

    @BindView(R.id.root_view)
    LinearLayout rootView;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.keyboard)
    NumericalKeyboard numericalKeyboard;
    /**
     * Stays RESET_CANCEL unless the final server call sets RESET_FAIL or RESET_SUCCESS, so closing
     * by the back key at the first step reports a cancel.
     */
    public int returnCode = RESET_CANCEL;

    /**
     * Receives the smsId returned by the SMS request.
     */
    int code;
    private SharedPreferences preferences;
    String phoneNumber;
    private String password;
    /**
     * Text describing the outcome, set together with returnCode just before dismiss().
     */
    public String message;

    public UserResetPasswordDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_register);
        ButterKnife.bind(this, this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Sizes the dialog's root layout and title margins through UIFactory, and scales the title
        // text with Axis.
        UIFactory.setLinearLayoutMargin(rootView, 0, 0, 0, 0, 1100, 850);
        UIFactory.setLinearLayoutMargin(txtTitle, 0, 24, 0, 24);
        txtTitle.setTextSize(Axis.scaleTextSize(60));
        // Opens the "Register" preferences before setStep(GET_CODE), which needs them to read the
        // last send time.
        preferences = getContext().getSharedPreferences("Register", Context.MODE_PRIVATE);
        setStep(GET_CODE);
        // 确定按键 0:获取，1：验证，2：设置密码，3：确认密码
        numericalKeyboard.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numericalKeyboard.getTag() == GET_CODE) {
                    phoneNumber = numericalKeyboard.getInput();
                    // Only a minimum length is checked: a 10-digit entry is rejected, while 11 or
                    // more digits pass on to the server check.
                    if (phoneNumber.length() < 11) {
                        Toast.makeText(getContext(), "手机号码需要11位", Toast.LENGTH_LONG).show();
                    } else {
                        // The server must confirm the number is registered before any SMS is
                        // requested; the reply is JSON read as UserRegisterDialog.WasRegistered.
                        YunAdapter.wasPhoneRegistered(phoneNumber, new OkHttpManager.OkHttpCallback() {
                            @Override
                            public void onError(String error) {
                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), "注册服务访问失败", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(String response) {
                                Gson gson = new Gson();
                                Type fooType = new TypeToken<UserRegisterDialog.WasRegistered>() {
                                }.getType();
                                UserRegisterDialog.WasRegistered wasRegistered = gson.fromJson(response, fooType);
                                // An unregistered number stops here with a toast and the step
                                // stays GET_CODE.
                                if (!wasRegistered.wasregisted) {
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), "手机号码尚未注册", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else {
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getContext(), "正在发送验证码，请稍候...", Toast.LENGTH_SHORT).show();
                                            // The SMS request is started inside the posted
                                            // Runnable, after the "sending" toast.
                                            BmobSMS.requestSMSCode(getContext(), phoneNumber, "register", new RequestSMSCodeListener() {
                                                @Override
                                                public void done(Integer smsId, BmobException ex) {
                                                    if (ex == null) {
                                                        // Saving the send time only on success means a
                                                        // failed request starts no cooldown; commit() writes
                                                        // it synchronously.
                                                        preferences.edit().putLong(KEY_LAST_SMSCODE_TIME, System.currentTimeMillis()).commit();
                                                        Toast.makeText(getContext(), "验证码已发送至你的手机", Toast.LENGTH_SHORT).show();
                                                        code = smsId;
                                                        // Moving to CODE_VERIFY happens only after the code
                                                        // was sent, so the verify step is never shown for a
                                                        // failed send.
                                                        setStep(CODE_VERIFY);
                                                    } else {
                                                        Toast.makeText(getContext(), "验证码发送失败，请检查手机号码是否正确", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                        }
                                    });

                                }
                            }
                        });
                    }
                } else if (numericalKeyboard.getTag() == CODE_VERIFY) {
                    // Local variable shadowing the field; the digits the user typed are what gets
                    // verified for the stored phoneNumber.
                    String code = numericalKeyboard.getInput();
                    BmobSMS.verifySmsCode(getContext(), phoneNumber, code, new VerifySMSCodeListener() {

                        @Override
                        public void done(BmobException ex) {
                            if (ex == null) {
                                Toast.makeText(getContext(), "手机号验证通过", Toast.LENGTH_SHORT).show();
                                setStep(SET_PASSWORD);
                            } else {
                                Toast.makeText(getContext(), "验证失败，请检查验证码是否正确", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } else if (numericalKeyboard.getTag() == SET_PASSWORD) {
                    // Passwords shorter than 6 characters are refused and the step does not
                    // advance.
                    if (numericalKeyboard.getInput().length() < 6) {
                        Toast.makeText(getContext(), "密码至少需要6位", Toast.LENGTH_SHORT).show();
                    } else {
                        // Kept for the confirm step to compare against; this is the only place
                        // password is set.
                        password = numericalKeyboard.getInput();
                        setStep(CONFIRM_PASSWORD);
                    }
                } else if (numericalKeyboard.getTag() == CONFIRM_PASSWORD) {
                    String confirmpassword = numericalKeyboard.getInput();
                    // password is always set here, since CONFIRM_PASSWORD is reached only from the
                    // SET_PASSWORD branch above.
                    if (password.equals(confirmpassword)) {
                        YunAdapter.changePassword(phoneNumber, password, new OkHttpManager.OkHttpCallback() {
                            @Override
                            public void onError(String error) {
                                // On a network error the dialog closes with RESET_FAIL instead of
                                // letting the user retry in place.
                                returnCode = RESET_FAIL;
                                message = "网络异常，请稍后重试";
                                dismiss();
                            }

                            @Override
                            public void onSuccess(String response) {
                                // Stores the phone number and new password locally through the
                                // User instance before reporting success, so local login data
                                // matches the server change.
                                User.getUserInstance(getContext()).persistUserInfo(phoneNumber, password);
                                returnCode = RESET_SUCCESS;
                                message = "重新设置密码成功";
                                dismiss();
                            }
                        });
                    } else {
                        // On a mismatch both entries must be typed again: the step goes back to
                        // SET_PASSWORD and the new entry replaces password.
                        setStep(SET_PASSWORD);
                        Toast.makeText(getContext(), "密码不一致，请重新输入", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        numericalKeyboard.setGoBackListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
                // Unboxes the tag; each later check compares int values, so it does not depend on
                // Integer identity.
                int code = (Integer) numericalKeyboard.getTag();
                // Back from the first step closes the dialog as a cancel; every other step goes
                // back one step.
                if (code == GET_CODE) {
                    returnCode = RESET_CANCEL;
                    dismiss();
                }
                if (code == CODE_VERIFY) {
                    setStep(GET_CODE);
                    // Puts the earlier phone number back into the keyboard after setStep(GET_CODE)
                    // resets it.
                    numericalKeyboard.setText(phoneNumber);
                }
                if (code == SET_PASSWORD) {
                    setStep(CODE_VERIFY);
                }
                if (code == CONFIRM_PASSWORD) {
                    setStep(SET_PASSWORD);
                }
            }
        });
    }

    /**
     * At most one cooldown timer runs at a time; setStep cancels any running one before creating a
     * new one, and onFinish clears it.
     */
    private CountDownTimer countDownTimer = null;

    private void setStep(int step) {
        if (step == GET_CODE) {
            // A default of -1 means no code was ever sent, so no cooldown applies.
            long lastSendCodetime = preferences.getLong(KEY_LAST_SMSCODE_TIME, -1);
            if (lastSendCodetime > 0) {
                // Time left in the 60-second cooldown. Example: a code sent 20,000 ms ago gives
                // 60000 - 20000 = 40000, so the timer runs about 40 s; one sent 70 s ago gives a
                // negative value and the button is shown enabled at once.
                long duration = 60000 - (System.currentTimeMillis() - lastSendCodetime);
                if (duration > 0) {
                    if(countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // The action key stays disabled until onFinish turns it on again, so no new
                    // code can be requested during the cooldown.
                    numericalKeyboard.setEnableAction(false);
                    countDownTimer = new CountDownTimer(duration, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The label shows whole seconds left by integer division, e.g. 39999
                            // ms shows 39. initState is called again on each tick, so the phone
                            // number is put back after it.
                            numericalKeyboard.initState("输入电话号码", "获取\n验证码\n(" + millisUntilFinished / 1000 + ")");
                            if (UserResetPasswordDialog.this.phoneNumber != null && !UserResetPasswordDialog.this.phoneNumber.isEmpty()) {
                                numericalKeyboard.setText(UserResetPasswordDialog.this.phoneNumber);
                            }
                        }
                        @Override
                        public void onFinish() {
                            countDownTimer = null;
                            numericalKeyboard.setEnableAction(true);
                            numericalKeyboard.initState("输入电话号码", "获取\n验证码");
                            if (UserResetPasswordDialog.this.phoneNumber != null && !UserResetPasswordDialog.this.phoneNumber.isEmpty()) {
                                numericalKeyboard.setText(UserResetPasswordDialog.this.phoneNumber);
                            }
                        }
                    }.start();
                } else {
                    numericalKeyboard.initState("输入电话号码", "获取\n验证码");
                }
            } else {
                numericalKeyboard.initState("输入电话号码", "获取\n验证码");
            }
            // The tag is set after the cooldown setup, so the step is GET_CODE even while the
            // timer is running.
            numericalKeyboard.setTag(GET_CODE);
            SpannableString spannableString = new SpannableString("1.手机号验证     2. 重设密码");
            // Offset 12 is where "2. 重设密码" starts after "1.手机号验证" and five spaces, so in the phone
            // steps the second step's label is drawn at half size.
            spannableString.setSpan(new RelativeSizeSpan(0.5f), 12, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtTitle.setText(spannableString);
        } else if (step == CODE_VERIFY) {
            numericalKeyboard.setTag(CODE_VERIFY);
            numericalKeyboard.initState("输入验证码", "确 定");
            SpannableString spannableString = new SpannableString("1.手机号验证     2. 重设密码");
            spannableString.setSpan(new RelativeSizeSpan(0.5f), 12, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtTitle.setText(spannableString);
        } else if (step == SET_PASSWORD) {
            numericalKeyboard.setTag(SET_PASSWORD);
            numericalKeyboard.initState("输入新密码", "确 定");
            SpannableString spannableString = new SpannableString("1.手机号验证     2. 重设密码");
            // Offsets 0 to 8 cover "1.手机号验证" and one space, so in the password steps the finished
            // first step is drawn at half size instead.
            spannableString.setSpan(new RelativeSizeSpan(0.5f), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtTitle.setText(spannableString);
        } else if (step == CONFIRM_PASSWORD) {
            numericalKeyboard.setTag(CONFIRM_PASSWORD);
            numericalKeyboard.initState("再次输入密码确认", "完 成");
            SpannableString spannableString = new SpannableString("1.手机号验证     2. 重设密码");
            spannableString.setSpan(new RelativeSizeSpan(0.5f), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtTitle.setText(spannableString);
        }
    }
}
