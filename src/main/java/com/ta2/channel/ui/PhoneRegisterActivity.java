/*
 * Phone-number registration page: the user picks an area code, requests an SMS verification code,
 * then submits phone, code and password. Tapping the read-only area code field or its button opens
 * PhoneAreaCodeActivity and registers a callback that writes the chosen "+code" text back into the
 * field; getPhoneAreaCode later keeps only the text after "+". The request-code button checks area
 * code and phone, starts a 60-second countdown that keeps the button disabled, and calls
 * LoginHelper.newRequireVerifyCode. The confirm button checks all fields and calls
 * LoginHelper.newRegWithPhone behind a progress dialog, finishing on success. Back and the back
 * image both lead to LoginActivity.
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
import android.widget.FrameLayout;

import com.ta2.channel.LoginHelper;
import com.ta2.channel.StoreEventEnum;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.support.TipsManager;
import com.ta2.channel.tools.DTMessage;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.channel.tools.TextCheck;

public class PhoneRegisterActivity extends Activity {
    EditText phoneAreaCodeEdit;
    Button showPhoneAreaCodeListBtn;
    Button requireCodeBtn = null;
    /**
     * Set each time a code is requested; onDestroy cancels it so ticks stop updating the button
     * once the page is gone.
     */
    CountDownTimer downTimer;
    ////////////////////////////////////////////////////////////////////////
    //返回区号
    ////////////////////////////////////////////////////////////////////////
    public String getPhoneAreaCode() {
        // Returns the text after the first "+": "+44" gives "44", and " +1" gives "1" after
        // trimming. A field without "+" gives an empty string, which both buttons treat as no area
        // code chosen.
        String areacode = phoneAreaCodeEdit.getText().toString().trim();
        int pos = areacode.indexOf("+");
        if (pos >= 0) {
            areacode = areacode.substring(pos + 1);
        } else {
            areacode = "";
        }
        return areacode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("ta2_page_register_phone", "layout", getPackageName()));

        //单机按钮
        View.OnClickListener showAreaCodeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhoneAreaCodeList();
            }
        };

        //默认区号
        phoneAreaCodeEdit = IdentifyUtil.getEditText(this, "ta2_edit_phone_area_code");
        // Without a key listener the field cannot be typed into; its value only comes from
        // selectPhoneAreaCode.
        phoneAreaCodeEdit.setKeyListener(null);
        phoneAreaCodeEdit.setOnClickListener(showAreaCodeListener);

        //弹出国家区号表
        showPhoneAreaCodeListBtn = IdentifyUtil.getButton(this, "ta2_btn_show_phone_area_code");
        showPhoneAreaCodeListBtn.setOnClickListener(showAreaCodeListener);

        //手机号
        final EditText phoneEdit = IdentifyUtil.getEditText(this, "ta2_edit_phonereg_phone");

        //验证码
        final EditText codeEdit = IdentifyUtil.getEditText(this, "ta2_edit_code");

        //输入密码
        final EditText newPasswordEdit = IdentifyUtil.getEditText(this, "ta2_edit_newPassword");

        //清理手机号按钮
        final Button clr_phoneBtn = IdentifyUtil.getButton(this, "ta2_btn_clearphone");
        final Button clr_newPasswordBtn = IdentifyUtil.getButton(this, "ta2_btn_clearNewPassword");
        requireCodeBtn = IdentifyUtil.getButton(this, "ta2_btn_requirecode");

        phoneEdit.setCursorVisible(true);
        phoneEdit.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s)
            {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            // The clear button is shown only while the phone field has text.
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() != 0){
                    clr_phoneBtn.setVisibility(View.VISIBLE);
                }
                else {
                    clr_phoneBtn.setVisibility(View.GONE);
                }
            }
        });
        //清理输入手机号
        View.OnClickListener clearPhoneListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneEdit.setText("");
            }
        };
        // The surrounding frame and the button share one listener, so a tap anywhere in the frame
        // clears the field.
        FrameLayout clearphone_fr = IdentifyUtil.getFrameLayout(this, "ta2_layout_clearphone");
        clearphone_fr.setOnClickListener(clearPhoneListener);
        clr_phoneBtn.setOnClickListener(clearPhoneListener);

        //隐藏登录密码
        newPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
        //显示光标
        newPasswordEdit.setCursorVisible(true);
        // The toggle below compares against this exact input type to tell the current state, so
        // the two must stay in step.
        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        //使用默认字体
        newPasswordEdit.setTypeface(Typeface.DEFAULT);
        newPasswordEdit.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s)
            {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
        //显示密码或者隐藏密码
        View.OnClickListener pwdlistener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between hidden and visible password by checking the input type, and
                // swaps the icon to match; the typeface is reset each time because setInputType
                // with a password variation can change it.
                if (newPasswordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                    //改变成可见
                    clr_newPasswordBtn.setBackground(IdentifyUtil.getDrawable(PhoneRegisterActivity.this, "ta2_pwdshow"));
                    newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPasswordEdit.setTypeface(Typeface.DEFAULT);
                }
                else {
                    //改变成不可见
                    clr_newPasswordBtn.setBackground(IdentifyUtil.getDrawable(PhoneRegisterActivity.this, "ta2_pwdhide"));
                    newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordEdit.setTypeface(Typeface.DEFAULT);
                }
            }
        };
        // The same button acts as the show/hide toggle, starting in the hidden state to match the
        // input type set above.
        clr_newPasswordBtn.setVisibility(View.VISIBLE);
        clr_newPasswordBtn.setBackground(IdentifyUtil.getDrawable(this,"ta2_pwdhide"));
        clr_newPasswordBtn.setOnClickListener(pwdlistener);
        FrameLayout clearNewPassword_fr = IdentifyUtil.getFrameLayout(this,"ta2_layout_clearNewPassword");
        clearNewPassword_fr.setOnClickListener(pwdlistener);
        //获取验证码
        requireCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: area code, then phone, then TextCheck.isValidPhoneNumber.
                // Only when all three pass does the countdown start and the request go out.
                String areacode = getPhoneAreaCode();
                String phone = phoneEdit.getText().toString().trim();

                if (TextUtils.isEmpty(areacode)) {
                    // 未输入国家区号
                    TipsManager.showTips(PhoneRegisterActivity.this, DTMessage.PhoneAreaCodeEmpty);
                } else {
                    if (TextUtils.isEmpty(phone)) {
                        // 未输入账号
                        TipsManager.showTips(PhoneRegisterActivity.this, DTMessage.PhoneEmpty);
                    } else {
                        if (TextCheck.isValidPhoneNumber(phone, areacode)) {
                            // Runs 60 000 ms in total with a tick every 1 000 ms. Each tick shows
                            // whole seconds left by integer division, so 42 700 ms shows "(42S)",
                            // and keeps the button disabled. onFinish re-enables it and restores
                            // its label from the string resource id.
                            downTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
                                @Override
                                public void onTick(long l) {
                                    requireCodeBtn.setText(String.format("(%dS)", l / 1000));
                                    requireCodeBtn.setEnabled(false);
                                }

                                @Override
                                public void onFinish() {
                                    requireCodeBtn.setText(IdentifyUtil.getResourceId(PhoneRegisterActivity.this, "ta2_phone_requirecode", "string"));
                                    requireCodeBtn.setEnabled(true);
                                }
                            };
                            // The countdown starts before the request result is known, so after an
                            // error the button stays locked until the time runs out.
                            downTimer.start();

                            String appId = Ta2Sdk.getInstance().getConfig().getAppId();

                            // The server gets the area code digits followed directly by the
                            // number: "44" and "7000000000" become "447000000000".
                            phone = areacode + phone;
                            // One store event marks the attempt; the success event is added only
                            // in onSuccess.
                            Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.REGISTER_SEND_SMS);
                            LoginHelper.getInstance().newRequireVerifyCode(appId, phone, new Ta2Sdk.CallBack() {
                                @Override
                                public void onError(int errorcode, String message) {
                                    TipsManager.showTips(PhoneRegisterActivity.this, message);
                                }

                                @Override
                                public void onSuccess() {
                                    TipsManager.showTips(PhoneRegisterActivity.this, DTMessage.PhoneRequireCodeTips);
                                    Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.REGISTER_SEND_SMS_SUCCESS);
                                }
                            });
                        } else {
                            // 手机号位数有误
                            TipsManager.showTips(PhoneRegisterActivity.this, DTMessage.PhoneLengthError);
                        }
                    }
                }
            }
        });

        //手机号下一步按钮
        IdentifyUtil.getButton(this, "ta2_btn_phonereg_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appId = Ta2Sdk.getInstance().getConfig().getAppId();
                //国家区号
                String areacode = getPhoneAreaCode();
                //手机号
                String phone = phoneEdit.getText().toString().trim();
                //验证码
                String code = codeEdit.getText().toString().trim();
                //密码
                String password = newPasswordEdit.getText().toString().trim();

                // Each check shows its own tip and returns, so only the first failing rule is
                // reported. The password must be 6 to 20 characters after trimming: 5 fails and 20
                // passes. The verification code must be exactly 6 characters.
                if (TextUtils.isEmpty(areacode)) {
                    // 未输入国家区号
                    TipsManager.showTips(PhoneRegisterActivity.this, DTMessage.PhoneAreaCodeEmpty);
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    // 未输入手机号
                    TipsManager.showTips(PhoneRegisterActivity.this, DTMessage.PhoneEmpty);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    // 未输入密码
                    TipsManager.showTips(PhoneRegisterActivity.this, DTMessage.PasswordEmpty);
                    return;
                }
                if (password.length() < 6 || password.length() > 20) {
                    // 密码位数有误
                    TipsManager.showTips(PhoneRegisterActivity.this, DTMessage.PasswordLengthError);
                    return;
                }
                if (6 != code.length()) {
                    TipsManager.showTips(PhoneRegisterActivity.this, DTMessage.PhoneAreaVerificationCodeError);
                    return;
                }
                // Joined the same way as for the code request, so both calls send the same phone
                // string.
                phone = areacode + phone;

                //wait
                LoginHelper.getInstance().showProgressDialog(PhoneRegisterActivity.this, "", IdentifyUtil.getString(PhoneRegisterActivity.this.getWindow().getDecorView().getContext(), "ta2_register_tips"));
                // The progress dialog shown just above is hidden in both callbacks, so either
                // outcome dismisses it.
                Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.REGISTER_PHONE_CONFIRM);
                LoginHelper.getInstance().newRegWithPhone(appId, phone, code, password, new Ta2Sdk.CallBack() {
                    @Override
                    public void onError(int errorcode, String message) {
                        //stopwait
                        LoginHelper.getInstance().hideProgressDialog();
                        TipsManager.showTips(PhoneRegisterActivity.this, message);
                    }

                    @Override
                    public void onSuccess() {
                        //stopwait
                        LoginHelper.getInstance().hideProgressDialog();
                        // Closes without opening another page; the success event after finish
                        // still runs, because finish only schedules the close.
                        finish();

                        Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.REGISTER_PHONE_CONFIRM_SUCCESS);
                    }
                });
            }
        });

        //账号注册
        IdentifyUtil.getTextView(this, "ta2_text_acc").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to account registration and closes this page, so back does not return
                // here.
                startActivity(new Intent(PhoneRegisterActivity.this, RegisterActivity.class));
                finish();
            }
        });

        //返回按钮
        IdentifyUtil.getImageView(this,"ta2_img_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same path as the hardware back key, which opens LoginActivity.
                onBackPressed();
            }
        });


    }

    ////////////////////////////////////////////////////////////////////////
    //响应返回事件
    ///////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // Back opens LoginActivity and then closes this page, instead of only finishing.
        Intent it = new Intent(PhoneRegisterActivity.this, LoginActivity.class);
        startActivity(it);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downTimer != null) downTimer.cancel();
    }

    ////////////////////////////////////////////////////////////////////////
    //设置选择的区号
    ////////////////////////////////////////////////////////////////////////
    public void selectPhoneAreaCode(String str) {
        // Receives the "+code" text from PhoneAreaCodeActivity, such as "+1"; an entry without "+"
        // arrives as an empty string and clears the field.
        phoneAreaCodeEdit.setText(str);

    }

    ////////////////////////////////////////////////////////////////////////
    //显示国家区号选择框
    ////////////////////////////////////////////////////////////////////////
    public void showPhoneAreaCodeList() {
        // setCallBack runs right after startActivity. The area code page reads the static callback
        // only when a row is tapped, which happens after this method returns. Each call replaces
        // the previous callback.
        Intent it = new Intent(this, PhoneAreaCodeActivity.class);
        startActivity(it);
        PhoneAreaCodeActivity.setCallBack(new Ta2Sdk.OnClickCallBack() {
            @Override
            public void OnClick(String str) {
                selectPhoneAreaCode(str);
            }
        });
    }
}
