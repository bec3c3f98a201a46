/*
 * Runs the bind-phone screen. The user picks an area code from a separate list screen, types a
 * number, requests an SMS code and then confirms the binding through LoginHelper. The area-code
 * field cannot be typed into; it is filled only through the callback that showPhoneAreaCodeList
 * registers with PhoneAreaCodeActivity. Both the request button and the confirm button read the
 * area code through getPhoneAreaCode and send the area code joined to the number as one string. A
 * successful binding opens ChangePasswordActivity and closes this screen. Each step is also
 * recorded through Ta2Sdk.addStoreEvent.
 */
package com.ta2.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ta2.channel.LoginHelper;
import com.ta2.channel.StoreEventEnum;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.support.TipsManager;
import com.ta2.channel.tools.DTMessage;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.channel.tools.TextCheck;

/**
 * 绑定手机界面
 *
 */
public class BindPhoneNewActivity extends Activity {
    /**
     * Holds the chosen area code as display text. It is read-only and is written only by
     * selectPhoneAreaCode.
     */
    EditText phoneAreaCodeEdit;
    Button showPhoneAreaCodeListBtn;
    /**
     * Kept as a field so the countdown timer's callbacks can relabel and re-enable it.
     */
    Button requireCodeBtn = null;
    /**
     * Holds the most recent countdown, so that onDestroy can cancel it.
     */
    CountDownTimer timer;

    /**
     * Returns everything after the first '+' in the area-code text, or an empty string if there is
     * no '+'. For example, "+86" gives "86", while "86" gives "", which the callers reject as
     * PhoneAreaCodeEmpty.
     */
    public String getPhoneAreaCode() {
        String phoneCodeStr = phoneAreaCodeEdit.getText().toString().trim();
        String areaCode = "";
        int indexOfplus = phoneCodeStr.indexOf("+");
        if(indexOfplus >= 0){
            areaCode = phoneCodeStr.substring(indexOfplus+1);
        }
        return areaCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looks up the layout by resource name at runtime rather than through a generated R
        // constant.
        setContentView(getResources().getIdentifier("ta2_page_bindphone_new", "layout", getPackageName()));

        View.OnClickListener showPhoneAreaCodeListListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneAreaCodeList();
            }
        };
        phoneAreaCodeEdit = IdentifyUtil.getEditText(this, "ta2_edit_bind_phone_area_code");
        // With no key listener the field ignores typing, so a tap only opens the area-code list.
        phoneAreaCodeEdit.setKeyListener(null);
        phoneAreaCodeEdit.setOnClickListener(showPhoneAreaCodeListListener);
        showPhoneAreaCodeListBtn = IdentifyUtil.getButton(this, "ta2_btn_bind_show_phone_area_code");
        showPhoneAreaCodeListBtn.setOnClickListener(showPhoneAreaCodeListListener);

        final EditText phoneNumberEdit = IdentifyUtil.getEditText(this, "ta2_edit_phone");
        final EditText codeEdit = IdentifyUtil.getEditText(this, "ta2_edit_code");
        //清除号码按钮，控制显示隐藏，光标
        final Button clearPhoneBtn = IdentifyUtil.getButton(this, "ta2_btn_clearphone");
        requireCodeBtn = IdentifyUtil.getButton(this, "ta2_btn_requirecode");
        phoneNumberEdit.setCursorVisible(true);
        // Shows the clear button only while the number field has text, and hides it again once the
        // field is empty.
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    clearPhoneBtn.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //点击清除号码按钮，清除上输入框内容
        View.OnClickListener clearPhoneNumListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumberEdit.setText("");
            }
        };
        clearPhoneBtn.setOnClickListener(clearPhoneNumListener);
        FrameLayout clearPhoneLayout = IdentifyUtil.getFrameLayout(this,"ta2_layout_clearphone");
        // The frame around the clear button also clears the field, which gives a larger tap area.
        clearPhoneLayout.setOnClickListener(clearPhoneNumListener);

        //点击请求验证码按钮，显示倒计时
        requireCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: area code present, number present, then
                // TextCheck.isValidPhoneNumber. The first failure shows a tip and sends no
                // request.
                String phoneAreaCode = getPhoneAreaCode();
                String phoneNum = phoneNumberEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phoneAreaCode)) {
                    TipsManager.showTips(BindPhoneNewActivity.this, DTMessage.PhoneAreaCodeEmpty);
                    return;
                }
                if (TextUtils.isEmpty(phoneNum)) {
                    TipsManager.showTips(BindPhoneNewActivity.this, DTMessage.PhoneEmpty);
                    return;
                }
                if(!TextCheck.isValidPhoneNumber(phoneNum,phoneAreaCode)){
                    TipsManager.showTips(BindPhoneNewActivity.this, DTMessage.PhoneLengthError);
                    return;
                }
                // The countdown lasts 60 seconds and ticks every second, so the label counts down
                // as "(59S)", "(58S)" and so on. The button stays disabled until onFinish restores
                // the string-resource label.
                timer = new CountDownTimer(60*1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        requireCodeBtn.setText(String.format("(%dS)", millisUntilFinished / 1000));
                        requireCodeBtn.setEnabled(false);
                    }
                    public void onFinish() {
                        requireCodeBtn.setText(IdentifyUtil.getResourceId(BindPhoneNewActivity.this, "ta2_phone_requirecode", "string"));
                        requireCodeBtn.setEnabled(true);
                    }
                };
                // The countdown starts before the request is sent, so the button stays locked for
                // the full minute even if the request fails.
                timer.start();

                String appId = Ta2Sdk.getInstance().getConfig().getAppId();
                // The area code and number are joined with no '+' or separator. For example, "86"
                // and "13800000000" become "8613800000000".
                final String fullPhoneNum = phoneAreaCode+phoneNum;
                Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.BIND_PHONE_SEND_SMS);
                // On error the server message is shown as a tip. Only a successful send records
                // BIND_PHONE_SEND_SMS_SUCCESS.
                LoginHelper.getInstance().newRequireVerifyCode(appId, fullPhoneNum, new Ta2Sdk.CallBack() {
                    @Override
                    public void onError(int code, String msg) {
                        TipsManager.showTips(BindPhoneNewActivity.this, msg);
                    }
                    @Override
                    public void onSuccess() {
                        TipsManager.showTips(BindPhoneNewActivity.this, DTMessage.PhoneRequireCodeTips);
                        Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.BIND_PHONE_SEND_SMS_SUCCESS);
                    }
                });
            }
        });

        /**
         * 点击确认修改按钮，前往修改密码界面
         */
        Button okbtn = IdentifyUtil.getButton(this, "ta2_btn_bindphone_ok");
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Repeats the empty checks but does not call isValidPhoneNumber again before
                // binding.
                String phoneAreaCode = getPhoneAreaCode();
                String phoneNum = phoneNumberEdit.getText().toString().trim();
                String verifyCode = codeEdit.getText().toString().trim();

                if (TextUtils.isEmpty(phoneAreaCode)) {
                    TipsManager.showTips(BindPhoneNewActivity.this, DTMessage.PhoneAreaCodeEmpty);
                    return;
                }
                if (TextUtils.isEmpty(phoneNum)) {
                    TipsManager.showTips(BindPhoneNewActivity.this, DTMessage.PhoneEmpty);
                    return;
                }

                // The code must be exactly 6 characters after trimming. Both "12345" and "1234567"
                // are rejected.
                if (6 != verifyCode.length()) {
                    TipsManager.showTips(BindPhoneNewActivity.this, DTMessage.PhoneAreaVerificationCodeError);
                    return;
                }

                String appId = Ta2Sdk.getInstance().getConfig().getAppId();
                final String fullPhoneNum = phoneAreaCode+phoneNum;
                Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.BIND_PHONE_CONFIRM);

                LoginHelper.getInstance().newBindPhone(appId, fullPhoneNum, verifyCode, new Ta2Sdk.CallBack() {
                    @Override
                    public void onSuccess() {
                        // Updates the cached user with the same joined number that was sent to the
                        // server, then opens the change-password screen and closes this one.
                        Ta2Sdk.getInstance().getCurrentUser().setPhoneNumber(fullPhoneNum);
                        startActivity(new Intent(BindPhoneNewActivity.this, ChangePasswordActivity.class));
                        BindPhoneNewActivity.this.finish();
                        Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.BIND_PHONE_CONFIRM_SUCCESS);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        TipsManager.showTips(BindPhoneNewActivity.this, msg);
                    }
                });
            }
        });

        /**
         * 关闭
         */
        Button closebtn = IdentifyUtil.getButton(this, "ta2_btn_close");
        // Closes the screen and records BIND_PHONE_CANCEL, which is the same event the back arrow
        // records.
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.BIND_PHONE_CANCEL);
            }
        });

        //返回按钮
        ImageView btnback = IdentifyUtil.getImageView(this, "ta2_img_back");
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed, which only calls finish.
                onBackPressed();
                Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.BIND_PHONE_CANCEL);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks, so the timer no longer updates a button on a destroyed screen.
        if (timer != null) timer.cancel();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void selectPhoneAreaCode(String phoneAreaCode) {
        phoneAreaCodeEdit.setText(phoneAreaCode);
    }

    /**
     * Opens the list screen first and then sets its static callback. When a code is picked, the
     * callback writes it into the area-code field through selectPhoneAreaCode.
     */
    public void showPhoneAreaCodeList() {
        Intent intent = new Intent(this,PhoneAreaCodeActivity.class);
        startActivity(intent);
        PhoneAreaCodeActivity.setCallBack(new Ta2Sdk.OnClickCallBack() {
            public void OnClick(String phoneAreaCodeChecked) {
                selectPhoneAreaCode(phoneAreaCodeChecked);
            }
        });
    }

}
