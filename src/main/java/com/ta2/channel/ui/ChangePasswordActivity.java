/*
 * Runs the change-password screen. Each of the three password fields starts masked, and each has
 * an eye button plus a surrounding frame that toggle that one field between masked and visible.
 * The confirm button checks that the two new entries match and that the new password is 6 to 20
 * characters long. It then sends the app id, the current user's id and access token, and the old
 * and new passwords through LoginHelper.newChangePassword. The screen closes on success. On
 * failure it stays open and shows the server message.
 */
package com.ta2.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ta2.channel.LoginHelper;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.support.TipsManager;
import com.ta2.channel.tools.DTMessage;
import com.ta2.channel.tools.IdentifyUtil;

/**
 * 修改密码界面
 *
 */
public class ChangePasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loads the layout by resource name at runtime.
        setContentView(getResources().getIdentifier("ta2_page_changepassword", "layout", getPackageName()));

        //获取界面中所有控件
        final EditText oldPassword = IdentifyUtil.getEditText(this, "ta2_edit_oldPassword_cgPass");
        final EditText newPassword = IdentifyUtil.getEditText(this, "ta2_edit_newPassword_cgPass");
        final EditText newPasswordCheck = IdentifyUtil.getEditText(this, "ta2_edit_newPasswordCheck_cgPass");
        final Button clearOldPwd = IdentifyUtil.getButton(this, "ta2_btn_clearOldPassword_cgPass");
        final Button clearNewPwd = IdentifyUtil.getButton(this, "ta2_btn_cleapNewPassword_cgPass");
        final Button clearNewPwdCheck = IdentifyUtil.getButton(this, "ta2_btn_clearNewPasswordCheck_cgPass");

        //默认隐藏输入密码，默认按钮为隐藏密码
        oldPassword.setTransformationMethod(new PasswordTransformationMethod());
        // Starts the old-password field masked. The toggle listener detects the masked state by
        // comparing the input type with exactly this flag combination.
        oldPassword.setCursorVisible(true);
        oldPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        oldPassword.setTypeface(Typeface.DEFAULT);
        // This watcher has empty callbacks, so it does nothing when the text changes.
        oldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //点击显示隐藏按钮，切换显示密码还是隐藏密码
        View.OnClickListener clearOldPasswordListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the field is masked, shows the text and switches the icon to ta2_pwdshow. In
                // any other state, masks the text and switches the icon to ta2_pwdhide. Because
                // the check is an exact equality, any input type other than this exact masked one
                // is treated as visible.
                if (oldPassword.getInputType() == (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    clearOldPwd.setBackground(IdentifyUtil.getDrawable(ChangePasswordActivity.this,"ta2_pwdshow"));
                    oldPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // The typeface is set again after every input-type change, so both states draw
                    // in the default font.
                    oldPassword.setTypeface(Typeface.DEFAULT);
                } else {
                    clearOldPwd.setBackground(IdentifyUtil.getDrawable(ChangePasswordActivity.this,"ta2_pwdhide"));
                    oldPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    oldPassword.setTypeface(Typeface.DEFAULT);
                }
            }
        };
        // The icon starts as ta2_pwdhide to match the masked state set above.
        clearOldPwd.setVisibility(View.VISIBLE);
        clearOldPwd.setBackground(IdentifyUtil.getDrawable(ChangePasswordActivity.this,"ta2_pwdhide"));
        clearOldPwd.setOnClickListener(clearOldPasswordListener);
        FrameLayout clearOldPwdLayout = IdentifyUtil.getFrameLayout(this,"ta2_layout_clearOldPassword_cgPass");
        // The frame around the button runs the same toggle, which gives a larger tap area.
        clearOldPwdLayout.setOnClickListener(clearOldPasswordListener);

        //默认隐藏输入密码，默认按钮为隐藏密码
        newPassword.setTransformationMethod(new PasswordTransformationMethod());
        // The new-password field uses the same masked start and toggle logic as the old-password
        // field.
        newPassword.setCursorVisible(true);
        newPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPassword.setTypeface(Typeface.DEFAULT);
        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //点击显示隐藏按钮，切换显示密码还是隐藏密码
        View.OnClickListener clearNewPasswordListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only the new-password field and its own icon.
                if (newPassword.getInputType() == (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    clearNewPwd.setBackground(IdentifyUtil.getDrawable(ChangePasswordActivity.this,"ta2_pwdshow"));
                    newPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPassword.setTypeface(Typeface.DEFAULT);
                } else {
                    clearNewPwd.setBackground(IdentifyUtil.getDrawable(ChangePasswordActivity.this,"ta2_pwdhide"));
                    newPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPassword.setTypeface(Typeface.DEFAULT);
                }
            }
        };
        // The icon starts hidden to match the masked input type.
        clearNewPwd.setVisibility(View.VISIBLE);
        clearNewPwd.setBackground(IdentifyUtil.getDrawable(ChangePasswordActivity.this,"ta2_pwdhide"));
        clearNewPwd.setOnClickListener(clearNewPasswordListener);
        FrameLayout clearNewPwdLayout = IdentifyUtil.getFrameLayout(this,"ta2_layout_cleapNewPassword_cgPass");
        clearNewPwdLayout.setOnClickListener(clearNewPasswordListener);

        //默认隐藏输入密码，默认按钮为隐藏密码
        newPasswordCheck.setTransformationMethod(new PasswordTransformationMethod());
        // The confirmation field uses the same masked start and toggle logic as the other two
        // fields.
        newPasswordCheck.setCursorVisible(true);
        newPasswordCheck.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordCheck.setTypeface(Typeface.DEFAULT);
        newPasswordCheck.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //点击显示隐藏按钮，切换显示密码还是隐藏密码
        View.OnClickListener clearNewPasswordCheckListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only the confirmation field and its own icon.
                if (newPasswordCheck.getInputType() == (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    clearNewPwdCheck.setBackground(IdentifyUtil.getDrawable(ChangePasswordActivity.this,"ta2_pwdshow"));
                    newPasswordCheck.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPasswordCheck.setTypeface(Typeface.DEFAULT);
                } else {
                    clearNewPwdCheck.setBackground(IdentifyUtil.getDrawable(ChangePasswordActivity.this,"ta2_pwdhide"));
                    newPasswordCheck.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordCheck.setTypeface(Typeface.DEFAULT);
                }
            }
        };
        // The icon starts hidden to match the masked input type.
        clearNewPwdCheck.setVisibility(View.VISIBLE);
        clearNewPwdCheck.setBackground(IdentifyUtil.getDrawable(ChangePasswordActivity.this,"ta2_pwdhide"));
        clearNewPwdCheck.setOnClickListener(clearNewPasswordCheckListener);
        FrameLayout clearNewPwdCheckLayout = IdentifyUtil.getFrameLayout(this,"ta2_layout_clearNewPasswordCheck_cgPass");
        // The frame runs the same toggle as the confirmation field's button.
        clearNewPwdCheckLayout.setOnClickListener(clearNewPasswordCheckListener);

        //点击确认按钮，完成修改密码
        Button queryChangebtn = IdentifyUtil.getButton(this, "ta2_btn_queryChange_cgPass");
        queryChangebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All three values are trimmed before comparison and sending, so leading or
                // trailing spaces are never part of a password. The old password is not checked
                // for being empty.
                String oldpassword = oldPassword.getText().toString().trim();
                String newpassword = newPassword.getText().toString().trim();
                String newpasswordcheck = newPasswordCheck.getText().toString().trim();

                // The match check runs before the length check. For example, "abc" against "abd"
                // reports NewPasswordCheckNotEqual rather than PasswordLengthError.
                if (!newpassword.equals(newpasswordcheck)) {
                    TipsManager.showTips(ChangePasswordActivity.this, DTMessage.NewPasswordCheckNotEqual);
                    return;
                }

                // The new password must be 6 to 20 characters long, inclusive. For example,
                // "abc12" (5 characters) is rejected and "abc123" (6 characters) is accepted.
                if (newpassword.length() < 6 || newpassword.length() > 20) {
                    TipsManager.showTips(ChangePasswordActivity.this, DTMessage.PasswordLengthError);
                    return;
                }

                String appId = Ta2Sdk.getInstance().getConfig().getAppId();
                // The user id and token come from the SDK's current user, so a user must already
                // be logged in when this is clicked.
                String userId = Ta2Sdk.getInstance().getCurrentUser().getUserId();
                String accessToken = Ta2Sdk.getInstance().getCurrentUser().getAccessToken();
                LoginHelper.getInstance().newChangePassword(appId, userId, accessToken, oldpassword,newpassword, new Ta2Sdk.CallBack() {
                    @Override
                    public void onSuccess() {
                        // On success the screen simply closes and no tip is shown.
                        finish();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // On failure the server message is shown and the fields keep their
                        // contents.
                        TipsManager.showTips(ChangePasswordActivity.this, msg);
                    }
                });
            }
        });

        //返回按钮
        View btnback = IdentifyUtil.getView( this, "ta2_img_back");
        // The on-screen back arrow calls finish directly. Unlike the system back key, it does not
        // open UserInfoActivity.
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //返回到用户中心
        Intent mainact = new Intent(this, UserInfoActivity.class);
        // The system back key opens the user centre and then closes this screen.
        startActivity(mainact);
        finish();
    }

}
