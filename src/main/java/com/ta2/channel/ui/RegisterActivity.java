/*
 * Shows an account-and-password registration form, checks the input locally and, when it passes,
 * submits it through LoginHelper.newReg while a progress dialog is shown. Views, layouts, strings
 * and drawables are looked up by name at runtime through IdentifyUtil and getIdentifier, so every
 * string key must match a resource in the host package. A successful registration just closes the
 * screen. The back arrow and system back both open LoginActivity, and the phone link opens
 * PhoneRegisterActivity; each of these finishes this activity so it does not stay in the back
 * stack.
 */
package com.ta2.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ta2.channel.LoginHelper;
import com.ta2.channel.StoreEventEnum;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.support.TipsManager;
import com.ta2.channel.tools.DTMessage;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.channel.tools.TextCheck;

public class RegisterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is resolved by name in this app's package; getIdentifier returns 0 when no
        // layout of that name exists.
        setContentView(getResources().getIdentifier("ta2_page_register",
                "layout", getPackageName()));

        final EditText userAccountEdit = IdentifyUtil.getEditText(this,"ta2_edit_account_register");

        final EditText userPasswordEdit = IdentifyUtil.getEditText(this,"ta2_edit_password_register");

        final Button clearAccountBtn = IdentifyUtil.getButton(this,"ta2_btn_clearAccount_register");

        final Button clearPasswordBtn = IdentifyUtil.getButton(this,"ta2_btn_clearPassword_register");

        userAccountEdit.setCursorVisible(true);

        // Only onTextChanged does work. The clear button shows while the account field holds at
        // least one character. It is hidden with GONE, which frees its space, once the field is
        // empty, including after the clear action sets "".
        userAccountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int i1, int i2) {

                if (charSequence.length() != 0) {
                    clearAccountBtn.setVisibility(View.VISIBLE);
                } else {
                    clearAccountBtn.setVisibility(View.GONE);
                }
            }
        });
        // One listener serves both the button and the frame layout around it, so a tap on either
        // empties the account field. Emptying the field then hides the button through the watcher
        // above.
        View.OnClickListener clearAccountClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userAccountEdit.setText("");
            }
        };
        clearAccountBtn.setOnClickListener(clearAccountClickListener);
        IdentifyUtil.getFrameLayout(this,"ta2_layout_clearAccount_register").setOnClickListener(clearAccountClickListener);

        userPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());

        userPasswordEdit.setCursorVisible(true);
        // The toggle below compares the field's input type against this exact constant to decide
        // whether the password is masked. It must stay identical to the value set here and in the
        // toggle's masking branch.
        userPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // On Android, setting a password input type switches the field to a monospace typeface.
        // The default typeface is restored after every input-type change so the font does not
        // change.
        userPasswordEdit.setTypeface(Typeface.DEFAULT);

        // All three methods are empty. Unlike the account field, the password button's visibility
        // does not depend on the text.
        userPasswordEdit.addTextChangedListener(new TextWatcher() {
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

        // The listener bound to clearPasswordBtn toggles masking rather than clearing. If the
        // field is masked, it shows the "ta2_pwdshow" icon and switches to a visible-password
        // type. Otherwise it shows "ta2_pwdhide" and masks the field again.
        View.OnClickListener clearPasswordListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (userPasswordEdit.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    clearPasswordBtn.setBackground(
                            IdentifyUtil.getDrawable(RegisterActivity.this,"ta2_pwdshow"));
                    userPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    userPasswordEdit.setTypeface(Typeface.DEFAULT);
                } else {
                    clearPasswordBtn.setBackground(
                            IdentifyUtil.getDrawable(RegisterActivity.this,"ta2_pwdhide"));
                    userPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    userPasswordEdit.setTypeface(Typeface.DEFAULT);
                }
            }
        };
        // The button starts visible with the hide icon, which matches the masked input type set
        // above.
        clearPasswordBtn.setVisibility(View.VISIBLE);
        clearPasswordBtn.setBackground(
                IdentifyUtil.getDrawable(RegisterActivity.this,"ta2_pwdhide"));
        clearPasswordBtn.setOnClickListener(clearPasswordListener);
        IdentifyUtil.getFrameLayout(this,"ta2_layout_clearPassword_register").setOnClickListener(clearPasswordListener);

        IdentifyUtil.getButton(this,"ta2_btn_registerAccount_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both fields are trimmed before checking, so leading and trailing spaces neither
                // count toward the length limits nor get submitted.
                String appId = Ta2Sdk.getInstance().getConfig().getAppId();
                String userAccount = userAccountEdit.getText().toString().trim();
                String userPassword = userPasswordEdit.getText().toString().trim();

                // Checks run in order and stop at the first failure, showing one tip: account
                // empty, account length outside 2 to 14, account format rejected by TextCheck,
                // password empty, password length outside 6 to 20. For example, account "ab" with
                // password "12345" passes every account check and then fails on password length 5.
                if (TextUtils.isEmpty(userAccount)) {
                    TipsManager.showTips(RegisterActivity.this, DTMessage.AccountEmpty);
                } else if (userAccount.length() < 2 || userAccount.length() > 14) {
                    TipsManager.showTips(RegisterActivity.this, DTMessage.AccountLengthError);
                } else if (!TextCheck.checkAccount(userAccount)) {
                    TipsManager.showTips(RegisterActivity.this, DTMessage.AccountFormatError);
                } else if (TextUtils.isEmpty(userPassword)) {
                    TipsManager.showTips(RegisterActivity.this, DTMessage.PasswordEmpty);
                } else if (userPassword.length() < 6 || userPassword.length() > 20) {
                    TipsManager.showTips(RegisterActivity.this, DTMessage.PasswordLengthError);
                } else {
                    // The decor view is used only as a Context for looking up the progress message
                    // string.
                    final View v = RegisterActivity.this.getWindow().getDecorView();

                    // The confirm event is recorded before the request and the success event only
                    // inside onSuccess, so a failed registration records the confirm event alone.
                    Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.REGISTER_NAME_CONFIRM);

                    LoginHelper.getInstance().showProgressDialog(RegisterActivity.this, "",
                            IdentifyUtil.getString(v.getContext(),"ta2_register_tips"));

                    LoginHelper.getInstance().newReg(appId, userAccount, userPassword, new Ta2Sdk.CallBack() {

                        @Override
                        public void onSuccess() {
                            // On success the dialog is hidden and the screen closes without
                            // opening LoginActivity, unlike the back path.
                            LoginHelper.getInstance().hideProgressDialog();
                            finish();

                            Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.REGISTER_NAME_CONFIRM_SUCCESS);
                        }

                        @Override
                        public void onError(int i, String s) {
                            // On error the dialog is hidden and the message text s is shown as a
                            // tip. The form keeps its contents, so the user can submit again.
                            LoginHelper.getInstance().hideProgressDialog();
                            TipsManager.showTips(RegisterActivity.this,s);
                        }


                    });

                }

            }
        });



        IdentifyUtil.getTextView(this,"ta2_text_phone").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Switches to phone registration and finishes this screen, so backing out of the
                // phone screen does not return here.
                startActivity(new Intent(RegisterActivity.this, PhoneRegisterActivity.class));

                finish();
            }
        });

        IdentifyUtil.getImageView(this,"ta2_img_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * System back is overridden to open LoginActivity explicitly and then finish. The back-arrow
     * image reuses this same path.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this,LoginActivity.class));
        finish();
    }
}
