/*
 * Runs a password reset screen: the user picks an area code from a separate picker screen, enters
 * a phone number, requests an SMS code, then submits that code with a new password. The area code
 * and phone number are joined into one string for both the SMS request and the reset request, and
 * both go through LoginHelper with the app id from the SDK config. A 60-second CountDownTimer
 * keeps the request button disabled between requests, and onDestroy cancels it. A successful reset
 * updates the locally stored user and the login screen's password, then closes this screen.
 */
package com.ta2.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ta2.channel.LoginHelper;
import com.ta2.channel.StoreEventEnum;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.support.TipsManager;
import com.ta2.channel.tools.DTMessage;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.channel.tools.LocalStorageHelper;
import com.ta2.channel.tools.TextCheck;

public class ForgetPasswordActivity extends Activity
{
    EditText phoneAreaCodeEdit;
    Button showPhoneAreaCodeListBtn;
    Button requireCodeBtn = null;//获取验证码
    /**
     * Holds the most recently started countdown so onDestroy can cancel it; each request tap that
     * passes validation replaces it with a new timer.
     */
    CountDownTimer codeTimer;
    /**
     * Takes the text after the first "+" in the trimmed area-code field, so " +86 " gives "86";
     * with no "+" the result is empty and the number is later sent with no prefix.
     */
    public String getPhoneAreaCode() {
        String phoneAreaCodeString = phoneAreaCodeEdit.getText().toString();
        phoneAreaCodeString = phoneAreaCodeString.trim();
        String phoneAreaCode = "";
        int index = phoneAreaCodeString.indexOf("+");
        if (index >= 0) {
            phoneAreaCode = phoneAreaCodeString.substring(index + 1);
        }
        return phoneAreaCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime, and getIdentifier returns 0 if no layout
        // with that name exists in the package.
        int layoutId = getResources().getIdentifier("ta2_page_forget_password", "layout", getPackageName());
        setContentView(layoutId);

        View.OnClickListener areaCodeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneAreaCodeList();
            }
        };
        phoneAreaCodeEdit = IdentifyUtil.getEditText(this, "ta2_edit_fp_phone_area_code");
        // A null key listener stops keyboard editing, so the area code changes only through the
        // picker that taps on this field or the button open.
        phoneAreaCodeEdit.setKeyListener(null);
        phoneAreaCodeEdit.setOnClickListener(areaCodeClickListener);
        showPhoneAreaCodeListBtn = IdentifyUtil.getButton(this, "ta2_btn_fp_show_phone_area_code");
        showPhoneAreaCodeListBtn.setOnClickListener(areaCodeClickListener);

        final EditText phoneEdit = IdentifyUtil.getEditText(this, "ta2_edit_phone");
        final EditText codeEdit = IdentifyUtil.getEditText(this, "ta2_edit_code");
        final EditText newPasswordEdit = IdentifyUtil.getEditText(this, "ta2_edit_newPassword");
        final ImageView clearPhoneBtn = IdentifyUtil.getImageView(this, "ta2_btn_clearphone");
        final Button clearNewPasswordBtn = IdentifyUtil.getButton(this, "ta2_btn_clearNewPassword");
        requireCodeBtn =  IdentifyUtil.getButton(this, "ta2_btn_requirecode");

        //设置密码显示隐藏
        View.OnClickListener clickListen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is read from the exact input type; only text|password counts
                // as hidden, and any other value is treated as visible and switched to hidden.
                if(newPasswordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                    clearNewPasswordBtn.setBackground(IdentifyUtil.getDrawable(ForgetPasswordActivity.this, "ta2_pwdshow"));
                    //设置EditText文本为可见的
                    newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // The typeface is set again after each input type change so the visible and
                    // hidden states both use the default font.
                    newPasswordEdit.setTypeface(Typeface.DEFAULT);
                }else{
                    clearNewPasswordBtn.setBackground(IdentifyUtil.getDrawable(ForgetPasswordActivity.this, "ta2_pwdhide"));
                    //设置EditText文本为隐藏的
                    newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordEdit.setTypeface(Typeface.DEFAULT);
                }
            }
        };
        clearNewPasswordBtn.setVisibility(View.VISIBLE);
        clearNewPasswordBtn.setBackground(IdentifyUtil.getDrawable(this, "ta2_pwdhide"));
        clearNewPasswordBtn.setOnClickListener(clickListen);
        // The frame around the icon gets the same listener, so a tap anywhere in it toggles
        // visibility just like a tap on the button.
        IdentifyUtil.getFrameLayout(this, "ta2_layout_clearNewPassword").setOnClickListener(clickListen);

        //设置手机号码输入框光标可见
        phoneEdit.setCursorVisible(true);
        //手机号码输入变化
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //输入框的数字变化则删除按钮可见
                if (s.length() != 0) { // 有内容
                    clearPhoneBtn.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneBtn.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //手机输入的数字清除
        clearPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });

        newPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
        newPasswordEdit.setCursorVisible(true);
        //设置EditText文本为隐藏的
        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordEdit.setTypeface(Typeface.DEFAULT);
        newPasswordEdit.setCursorVisible(true);
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        requireCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String areaCode = getPhoneAreaCode();
                final String phoneNumber = phoneEdit.getText().toString().trim();
                if(TextUtils.isEmpty(phoneNumber)){
                    TipsManager.showTips(ForgetPasswordActivity.this, DTMessage.PhoneEmpty);
                    return;
                }
                // The area code takes part in phone validation, so the same digits can pass or
                // fail depending on the selected code.
                if(TextCheck.isValidPhoneNumber(phoneNumber, areaCode) == false){
                    TipsManager.showTips(ForgetPasswordActivity.this, DTMessage.PhoneLengthError);
                    return;
                }
                // The timer starts before the SMS request is sent, so the button stays locked for
                // 60 seconds even if the request then fails.
                codeTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Integer division truncates the remaining time, so 59999 ms shows
                        // "(59S)"; the button is disabled again on each tick.
                        requireCodeBtn.setText(String.format("(%dS)", millisUntilFinished / 1000));
                        requireCodeBtn.setEnabled(false);
                    }
                    @Override
                    public void onFinish() {
                        // When the countdown ends the label is restored from the string resource
                        // and the button becomes clickable again.
                        requireCodeBtn.setText(IdentifyUtil.getResourceId(ForgetPasswordActivity.this, "ta2_phone_requirecode", "string"));
                        requireCodeBtn.setEnabled(true);
                    }
                }.start();
                //请求获取短信验证码
                String appId = Ta2Sdk.getInstance().getConfig().getAppId();
                String phoneNumber2 = phoneEdit.getText().toString().trim();
                Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.FORGET_PASSWORD_SEND_SMS);
                // The target number is the area code and phone number joined with no separator,
                // for example "86" and "13800000000" give "8613800000000".
                LoginHelper.getInstance().newRequireVerifyCode(appId, areaCode + phoneNumber2, new Ta2Sdk.CallBack() {
                    @Override
                    public void onError(int errorCode, String message) {
                        TipsManager.showTips(ForgetPasswordActivity.this, message);
                    }

                    @Override
                    public void onSuccess() {
                        TipsManager.showTips(ForgetPasswordActivity.this, DTMessage.PhoneRequireCodeTips);
                        Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.FORGET_PASSWORD_SEND_SMS_SUCCESS);
                    }
                });
            }
        });


        Button forgetPasswordOKBtn = IdentifyUtil.getButton(this, "ta2_btn_forgetpassword_ok");
        forgetPasswordOKBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String areaCode = getPhoneAreaCode();
                final String phoneNumber = phoneEdit.getText().toString().trim();
                String verification = codeEdit.getText().toString().trim();
                final String PwdStr = newPasswordEdit.getText().toString().trim();
                // The trimmed password must be 6 to 20 characters inclusive; it is checked before
                // the code, so when both are wrong only the password tip appears.
                if( PwdStr.length()  < 6 || PwdStr.length() > 20){
                    TipsManager.showTips(ForgetPasswordActivity.this,DTMessage.PasswordLengthError);
                    return;
                }
                // The verification code must be exactly 6 characters; its content is not checked
                // here, and the phone number is not revalidated on this path.
                if(6 != verification.length()){
                    TipsManager.showTips(ForgetPasswordActivity.this, DTMessage.PhoneAreaVerificationCodeError);
                    return;
                }
                final String  newPhoneNum = areaCode + phoneNumber;
                //请求修改密码
                String appId = Ta2Sdk.getInstance().getConfig().getAppId();
                Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.FORGET_PASSWORD_CONFIRM_SEND);
                LoginHelper.getInstance().newForgetPasseordReset(appId, newPhoneNum, verification, PwdStr, new Ta2Sdk.CallBack() {
                    @Override
                    public void onSuccess() {
                        // On success the stored credentials for the joined number and the login
                        // screen's password are both updated before this screen closes, so the
                        // login screen shows the new password.
                        LocalStorageHelper.getInstance().UpdateUser(newPhoneNum, PwdStr);
                        LoginActivity.getInstance().updatePassword(PwdStr);
                        TipsManager.showTips(ForgetPasswordActivity.this, DTMessage.ChangePasswordSuccess);
                        ForgetPasswordActivity.this.finish();
                        Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.FORGET_PASSWORD_CONFIRM_SEND_SUCCESS);
                    }

                    @Override
                    public void onSuccessWithCode(int code) {
                        // Only code 1 shows a tip, telling the user no account exists; other codes
                        // do nothing, and the screen stays open in both cases.
                        if(code == 1){
                            TipsManager.showTips(ForgetPasswordActivity.this, DTMessage.NoUserDirectRegisterTips);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // Server errors are shown using the message text from the callback, and
                        // the form keeps its input so the user can retry.
                        TipsManager.showTips(ForgetPasswordActivity.this, message);
                    }
                });
            }
        });
        ImageView backView = IdentifyUtil.getImageView(this, "ta2_img_back");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPasswordActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown from updating the button after the activity is destroyed;
        // it is null if no code was ever requested.
        if (codeTimer != null) codeTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen, the same as the back image, and hands no result to the
        // calling screen.
        finish();
    }

    /**
     * Stores the picker's result string as given, and getPhoneAreaCode later reads the part after
     * its "+".
     */
    public void selectPhoneAreaCode(String phoneAreaCode) {
        phoneAreaCodeEdit.setText(phoneAreaCode);
    }

    /**
     * The picker is started first and the callback is registered on its static hook afterwards;
     * the callback writes the chosen string into the area-code field.
     */
    public void showPhoneAreaCodeList() {
        Intent intent = new Intent(this, PhoneAreaCodeActivity.class);
        startActivity(intent);
        PhoneAreaCodeActivity.setCallBack(new Ta2Sdk.OnClickCallBack() {
            @Override
            public void OnClick(String resultStr) {
                ForgetPasswordActivity.this.selectPhoneAreaCode(resultStr);
            }
        });
    }
}
