/*
 * Lists the SDK's user-facing messages, each tied to the name of a string resource rather than to
 * fixed text. TipsManager hands getTextIdentify() to IdentifyUtil.getString, which resolves the
 * name in the app's package when the message is shown. The displayed wording therefore comes from
 * the app's resources and their locale variants.
 */
package com.ta2.channel.tools;

public enum DTMessage {
    AccountEmpty("ta2_tipstext_accountempty"),
    AccountFormatError("ta2_tipstext_accountformaterror"),
    AccountLengthError("ta2_tipstext_accountlengtherror"),
    ChangePasswordSuccess("ta2_text_changepasswordsuccess"),
    LoginSuccess("ta2_text_loginsuccess"),
    FastRegisterSuccess("ta2_text_fastreqister_success"),
    NewPasswordCheckNotEqual("ta2_text_newpasschecknoequal"),
    PasswordEmpty("ta2_tipstext_passwordempty"),
    PasswordLengthError("ta2_tipstext_passwordlengtherror"),
    BindPhoneSuccess("ta2_text_bindphone_success"),
    PhoneEmpty("ta2_text_phoneempty"),
    PhoneLengthError("ta2_text_phonelengtherror"),
    VerifyAccountPasswordFailed("ta2_text_accountorpassworderror"),
    FastRegiseterAccountEmpty("ta2_text_toast_fast_register_account_empty"),
    PrivacyPolicyLoginTips("ta2_tipstext_privacy_policy_login"),
    PrivacyPolicyRegisterTips("ta2_tipstext_privacy_policy_register"),
    FacebookLoginError("ta2_text_facebook_error"),
    PhoneAreaCodeEmpty("ta2_text_phoneareacode_empty"),
    PhoneAreaVerificationCodeError("ta2_text_verification_code_error"),

    PhoneRequireCodeTips("ta2_require_code_tips"),
    NoUserDirectRegisterTips("ta2_no_user_direct_reg_tips"),
    InvalidUserOrNotLogined("ta2_userinfo_invaliduser");

    /**
     * Resource name looked up with type "string"; renaming a resource without updating this value
     * makes the lookup fail when the message is shown.
     */
    private String identity;

    private DTMessage(String identity) {
        this.identity = identity;
    }

    public String getTextIdentify() {
        return identity;
    }
}
