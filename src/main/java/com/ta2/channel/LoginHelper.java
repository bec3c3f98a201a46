/*
 * Drives account, phone, quick, Google and Facebook sign-in for the SDK through one shared
 * instance. Each network method builds form parameters, sends them through NetworkSupport, and
 * reads a JSON body whose statusCode decides between the success path and cbDone.onError.
 * Successful logins all pass through onLoginSuccess, which fills Ta2Sdk's current user, saves
 * credentials in LocalStorageHelper and fires analytics and store events. After that the caller
 * stores the "logintype" value that checkAutologin reads on the next start. The canAutoLogin flag
 * and one cached progress dialog are the state shared across calls.
 */
package com.ta2.channel;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.kochava.tracker.events.Event;
import com.loopj.android.http.RequestParams;
import com.ss.android.common.lib.EventUtils;
import com.ta2.channel.inf.ISdkHttpResponse;
import com.ta2.channel.support.NetworkSupport;
import com.ta2.channel.support.TipsManager;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.channel.tools.LocalStorageHelper;
import com.ta2.channel.ui.AutoLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {
    /**
     * Eager singleton; the private constructor means getInstance always returns this one object.
     */
    private static LoginHelper loginHelper = new LoginHelper();
    /**
     * Only held in memory. onLoginSuccess sets it to true, while logout and onLogout set it to
     * false, so a new process starts with auto login allowed.
     */
    private boolean canAutoLogin = true;
    /**
     * One dialog is reused by showProgressDialog and hideProgressDialog; it stays bound to the
     * activity that first created it until a BadTokenException replaces it.
     */
    private Dialog progressDialog;

    /**
     * Bit values sent as account_type and stored as "logintype". The server's authType is masked
     * with LOGIN_TYPE_MOBILE to find a bound phone: authType 5 (1|4) gives true, and authType 1
     * gives false.
     */
    private int LOGIN_TYPE_ACCOUNT = 1, LOGIN_TYPE_WALLET = 2,
            LOGIN_TYPE_MOBILE = 4, LOGIN_TYPE_EMAIL = 8,
            LOGIN_TYPE_WECHAT = 32, LOGIN_TYPE_GOOGLE = 64, LOGIN_TYPE_FACEBOOK = 128;

    private LoginHelper() {
    }


    public static LoginHelper getInstance() {
        return loginHelper;
    }

    /**
     * Decides whether an auto login can start. It fails at once after a logout, or when no saved
     * credentials exist for a non third-party type. Otherwise it opens AutoLoginActivity and does
     * not call back on that path.
     */
    public void checkAutologin(Activity act, Ta2Sdk.CallBack back) {
        boolean allow = canAutoLogin;
        if (allow) {
            int loginType = LOGIN_TYPE_ACCOUNT;
            // An empty stored value keeps the account default; a non-numeric value would make
            // Integer.valueOf throw NumberFormatException.
            String loginTypetmp = LocalStorageHelper.getInstance().getValue("logintype");
            if (!loginTypetmp.isEmpty()) {
                loginType = Integer.valueOf(loginTypetmp);
            }

            String userName = LocalStorageHelper.getInstance().getFirstUserAccount();
            String userPwd = LocalStorageHelper.getInstance().getFirstUserPassword();
            String facebookLogin = LocalStorageHelper.getInstance().getValue("facebooklogin");

            // Google and Facebook logins save an empty name and password in onLoginSuccess, so
            // they are let through without credentials. For example, logintype "64" with an empty
            // password still opens AutoLoginActivity.
            if ((userName == null || userName.isEmpty() || userPwd == null || userPwd.isEmpty())
                    && loginType != LOGIN_TYPE_GOOGLE && loginType != LOGIN_TYPE_FACEBOOK
            ) {
                back.onError(ErrorCode.ErrorCode_Failed.getId(), "auto login failed");
                return;
            }

            act.startActivity(new Intent(act, AutoLoginActivity.class));
        } else {
            back.onError(ErrorCode.ErrorCode_Failed.getId(), "auto login failed");
        }
    }

    /**
     * Password login with account_type 1. The current user is cleared before the request, so a
     * failed attempt leaves no earlier session in place. The from value is only used for the
     * failure report sent through EventUtils.
     */
    public void newLogin(String appId, String userName,
                         String userPwd, Ta2Sdk.CallBack cbDone, String from) {
        Ta2Sdk.getInstance().getCurrentUser().clear();
        final String api = "login";
        final String loginUrl = Ta2Sdk.getInstance().getServerUrl(api);
        RequestParams params = new RequestParams();
        params.add("app_id", appId);
        params.add("account_type", String.valueOf(LOGIN_TYPE_ACCOUNT));
        params.add("account", userName);
        params.add("password", userPwd);

        NetworkSupport.httpPost(loginUrl, params, new ISdkHttpResponse() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                try {
                    JSONObject object = new JSONObject(responseBody);
                    int code = object.getInt("statusCode");
                    String desc = object.getString("statusDesc");
                    if (code == ErrorCode.ErrorCode_Success.getId()) {
                        JSONObject data = object.getJSONObject("data");
                        String userId = data.getString("user_id");
                        String tokenStr = data.getString("token");
                        String apiToken = data.getString("api_token");
                        int authType = data.getInt("authType");
                        // Credentials and tokens go into the current user before "logintype" is
                        // stored, so checkAutologin later finds both the password and the account
                        // type.
                        onLoginSuccess(appId, userId, tokenStr, apiToken, userName, userPwd, (authType & LOGIN_TYPE_MOBILE) != 0);
                        LocalStorageHelper.getInstance().setValue("logintype", String.valueOf(LOGIN_TYPE_ACCOUNT));
                        // is_new is optional here. When it is true, cbDone gets
                        // onSuccessWithCode(1) first and then onSuccess, so a caller must expect
                        // both calls.
                        if (data.has("is_new")) {
                            boolean isnew = data.getBoolean("is_new");
                            if (isnew) {
                                cbDone.onSuccessWithCode(1);
                            }
                        }
                        cbDone.onSuccess();
                    } else {
                        // A server-side rejection is reported, logs the current user out through
                        // onLoginFailed, and notifies the global login callback before cbDone.
                        Ta2Sdk.getInstance().addHttpFailureEvent(loginUrl, code, desc);

                        if (Ta2Sdk.getInstance().isUseTouTiao()) {
                            EventUtils.setLogin(from, false);
                        }

                        onLoginFailed(code, desc);
                        cbDone.onError(code, desc);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    cbDone.onError(ErrorCode.ErrorCode_Error.getId(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                cbDone.onError(statusCode, responseBody);
            }
        });
    }

    /**
     * Registers an account and, on success, chains into newLogin with the same credentials. cbDone
     * therefore receives the login result, not a separate registration result. The registration
     * store event is recorded before the login request starts.
     */
    public void newReg(String appId, String userName, String userPwd, Ta2Sdk.CallBack cbDone) {
        Ta2Sdk.getInstance().getCurrentUser().clear();
        final String api = "register";
        final String url = Ta2Sdk.getInstance().getServerUrl(api);

        RequestParams params = new RequestParams();
        params.add("app_id", appId);
        params.add("account_type", String.valueOf(LOGIN_TYPE_ACCOUNT));
        params.add("system_id", "0");  //传0
        params.add("account", userName);
        params.add("password", userPwd);
        params.add("password_confirmation", userPwd);
        NetworkSupport.httpPost(url, params, new ISdkHttpResponse() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                try {
                    JSONObject jo = new JSONObject(responseBody);
                    int code = jo.getInt("statusCode");
                    String desc = jo.getString("statusDesc");
                    if (code == ErrorCode.ErrorCode_Success.getId()) {
                        Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.STORE_NODE_REGISTRATION);
                        newLogin(appId, userName, userPwd, cbDone, "account");
                    } else {
                        Ta2Sdk.getInstance().addHttpFailureEvent(url, code, desc);
                        cbDone.onError(code, desc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cbDone.onError(ErrorCode.ErrorCode_Error.getId(), e.getLocalizedMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                cbDone.onError(statusCode, responseBody);
            }
        });
    }

    /**
     * Phone sign-up goes to the "login" endpoint with account_type 4. Whether the account is new
     * comes from the server's is_new, which is required here: if it is missing, getBoolean throws
     * and cbDone gets ErrorCode_Error before any login state is set.
     */
    public void newRegWithPhone(String appId, String phone, String verifyCode,
                                String pwd, Ta2Sdk.CallBack cbDone) {
        Ta2Sdk.getInstance().getCurrentUser().clear();
        final String api = "login";
        String url = Ta2Sdk.getInstance().getServerUrl(api);

        RequestParams pars = new RequestParams();
        pars.add("app_id", appId);
        pars.add("account_type", String.valueOf(LOGIN_TYPE_MOBILE));
        pars.add("mobile", phone);
        pars.add("code", verifyCode);
        pars.add("password", pwd);
        pars.add("password_confirmation", pwd);
        pars.add("system_id", "0");
        // contact_type carries the same phone number as mobile.
        pars.add("contact_type", phone);

        NetworkSupport.httpPost(url, pars, new ISdkHttpResponse() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                try {
                    JSONObject jo = new JSONObject(responseBody);
                    int code = jo.getInt("statusCode");
                    String desc = jo.getString("statusDesc");
                    if (code == ErrorCode.ErrorCode_Success.getId()) {
                        JSONObject data = jo.getJSONObject("data");
                        String userId = data.getString("user_id");
                        String tokenStr = data.getString("token");
                        String apiToken = data.getString("api_token");

                        boolean isBind = true;//手机号注册必是绑定状态
                        boolean isnew = data.getBoolean("is_new");
                        if (isnew) {
                            Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.STORE_NODE_REGISTRATION);
                        }
                        // The phone number becomes the saved account name, so auto login and the
                        // current user both key on it.
                        onLoginSuccess(appId, userId, tokenStr, apiToken, phone, pwd, isBind);
                        LocalStorageHelper.getInstance().
                                setValue("logintype", String.valueOf(LOGIN_TYPE_MOBILE));
                        cbDone.onSuccess();

                    } else {
                        Ta2Sdk.getInstance().addHttpFailureEvent(url, code, desc);
                        cbDone.onError(code, desc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cbDone.onError(ErrorCode.ErrorCode_Error.getId(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                cbDone.onError(statusCode, responseBody);
            }
        });
    }

    /**
     * Asks the server to generate an account and password, then logs in with them through
     * newLogin. newLogin clears the current user, so no clear happens here. cbDone serves both as
     * the login CallBack and as the receiver of onInfo with the generated credentials.
     */
    public void newFastRegister(String appId, Ta2Sdk.FastRegisterCallBack cbDone) {
        final String api = "account/generate";
        final String url = Ta2Sdk.getInstance().getServerUrl(api);
        RequestParams params = new RequestParams();
        params.add("app_id", appId);
        params.add("system_id", "0");  //传0

        NetworkSupport.httpPost(url, params, new ISdkHttpResponse() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                try {
                    JSONObject jo = new JSONObject(responseBody);
                    int code = jo.getInt("statusCode");
                    String desc = jo.getString("statusDesc");
                    if (code == ErrorCode.ErrorCode_Success.getId()) {
                        JSONObject data = jo.getJSONObject("data");
                        String userAccount = data.getString("account");
                        String userPwd = data.getString("password");
                        // newLogin is started before the registration event and onInfo, so cbDone
                        // gets the generated account while that login request is under way.
                        newLogin(appId, userAccount, userPwd, cbDone, "fast");

                        Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.STORE_NODE_REGISTRATION);
                        cbDone.onInfo(userAccount, userPwd);
                    } else {
                        Ta2Sdk.getInstance().addHttpFailureEvent(url, code, desc);
                        cbDone.onError(code, desc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cbDone.onError(ErrorCode.ErrorCode_Error.getId(), e.getLocalizedMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                cbDone.onError(statusCode, responseBody);
            }
        });
    }

    /**
     * GET request with the parameters in the query string. Only the phone is encoded: "+1 555"
     * becomes "%2B1%20555", while appId is appended as is.
     */
    public void newRequireVerifyCode(String appId, String phone, Ta2Sdk.CallBack cbDone) {
        final String api = "registerVerification";
        String urls = Ta2Sdk.getInstance().getServerUrl(api);
        String params = "app_id=" + appId;
        params += "&mobile=" + Uri.encode(phone);
        String url = urls + "?" + params;
        NetworkSupport.httpGet(url, new ISdkHttpResponse() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                try {
                    JSONObject jo = new JSONObject(responseBody);
                    int code = jo.getInt("statusCode");
                    String desc = jo.getString("statusDesc");
                    if (code == ErrorCode.ErrorCode_Success.getId()) {
                        //获取短信验证码 成功
                        cbDone.onSuccess();
                    } else {
                        // The failure event records the full URL, query string included.
                        Ta2Sdk.getInstance().addHttpFailureEvent(url, code, desc);
                        cbDone.onError(code, desc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cbDone.onError(ErrorCode.ErrorCode_Error.getId(), e.getLocalizedMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                cbDone.onError(statusCode, responseBody);
            }
        });
    }

    /**
     * Resets a password using the SMS code; login state and stored credentials are left unchanged.
     */
    public void newForgetPasseordReset(String appId, String phone,
                                       String code, String newPwd, Ta2Sdk.CallBack cbDone) {
        final String api = "password/forgot";
        final String url = Ta2Sdk.getInstance().getServerUrl(api);
        RequestParams params = new RequestParams();
        params.add("account_type", String.valueOf(LOGIN_TYPE_MOBILE));
        params.add("app_id", appId);
        params.add("system_id", "0");  //传0
        params.add("mobile", phone);
        params.add("code", code);
        params.add("password", newPwd);
        params.add("password_confirmation", newPwd);

        NetworkSupport.httpPost(url, params, new ISdkHttpResponse() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                try {
                    JSONObject jo = new JSONObject(responseBody);
                    // This int shadows the verification code parameter; the parameter's value was
                    // already placed in params before the request.
                    int code = jo.getInt("statusCode");
                    String desc = jo.getString("statusDesc");
                    if (code == ErrorCode.ErrorCode_Success.getId()) {
                        cbDone.onSuccess();
                    } else {
                        Ta2Sdk.getInstance().addHttpFailureEvent(url, code, desc);
                        cbDone.onError(code, desc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cbDone.onError(ErrorCode.ErrorCode_Error.getId(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                cbDone.onError(statusCode, responseBody);
            }
        });
    }

    /**
     * Binds a phone to the signed-in account with the SMS code and reports only through cbDone.
     */
    public void newBindPhone(String appId, String phone, String verCode, Ta2Sdk.CallBack cbDone) {
        final String api = "auth/bind";
        final String url = Ta2Sdk.getInstance().getServerUrl(api);
        RequestParams params = new RequestParams();
        params.add("account_type", String.valueOf(LOGIN_TYPE_MOBILE));
        params.add("app_id", appId);
        params.add("mobile", phone);
        params.add("code", verCode);

        NetworkSupport.httpPost(url, params, new ISdkHttpResponse() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                try {
                    JSONObject jo = new JSONObject(responseBody);
                    int code = jo.getInt("statusCode");
                    String desc = jo.getString("statusDesc");
                    if (code == ErrorCode.ErrorCode_Success.getId()) {
                        cbDone.onSuccess();
                    } else {
                        Ta2Sdk.getInstance().addHttpFailureEvent(url, code, desc);
                        cbDone.onError(code, desc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cbDone.onError(ErrorCode.ErrorCode_Error.getId(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                cbDone.onError(statusCode, responseBody);
            }
        });
    }

    /**
     * Logout is local only, with no request: auto login is turned off, the current user is logged
     * out, the logout callback fires, and then back.onSuccess runs.
     */
    public void logout(String appId, String userId,
                       String accessToken, Ta2Sdk.CallBack back) {
        canAutoLogin = false;
        onLogout();
        back.onSuccess();
    }

    /**
     * Shared end of every successful login. It re-enables auto login, persists the name and
     * password, sends the af_login event, and fills the current user with account, tokens and bind
     * flag. Only then does it tell the global login callback and send the tracker LOGIN event, so
     * listeners see a fully set user.
     */
    public void onLoginSuccess(String appId, String userId, String tokenStr, String apiToken,
                               String userName, String userPwd, boolean isBind) {
        canAutoLogin = true;
        saveLoginInfo(userName, userPwd);
        Map<String, Object> data = new HashMap<>();
        data.put("ACCOUNT", userName);
        data.put("af_customer_user_id",userId);
        Ta2Sdk.getInstance().addAppsFlyerEvent("af_login", data);

        Ta2Sdk.getInstance().getCurrentUser().setAccount(userName, userPwd);
        Ta2Sdk.getInstance().getCurrentUser().onLogin(tokenStr, apiToken, userId);
        Ta2Sdk.getInstance().getCurrentUser().setBindphone(isBind);
        Ta2Sdk.getInstance().getLoginCallback().onSdkLoginSuccess();

        Event event = Event.buildWithEventName("LOGIN")//登录
                .setCustomStringValue("Account", userName)
                .setCustomStringValue("UserId", userId);
        event.send();

    }

    /**
     * Clears the current user before telling the global login callback, so a listener never sees a
     * half-logged-in user.
     */
    public void onLoginFailed(int code, String desc) {
        Ta2Sdk.getInstance().getCurrentUser().logout();
        Ta2Sdk.getInstance().getLoginCallback().onSdkLoginFailed(code, desc);
    }

    /**
     * Also reached from logout; the flag is set again so that any direct caller blocks auto login
     * too.
     */
    public void onLogout() {
        canAutoLogin = false;
        Ta2Sdk.getInstance().getCurrentUser().logout();
        Ta2Sdk.getInstance().getLogoutCallback().onSdkLogout();

    }

    /**
     * Changes the password. On success it rewrites both the current user and the stored entry for
     * the current account name, so the next auto login uses the new password.
     */
    public void newChangePassword(String appId, String userId, String accessToken,
                                  String oldPwd, String newPwd, Ta2Sdk.CallBack cbDone) {
        final String api = "password/update";
        final String url = Ta2Sdk.getInstance().getServerUrl(api);
        RequestParams params = new RequestParams();
        params.add("app_id", appId);
        params.add("original_password", oldPwd);
        params.add("password", newPwd);
        params.add("password_confirmation", newPwd);

        NetworkSupport.httpPost(url, params, new ISdkHttpResponse() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                try {
                    JSONObject jo = new JSONObject(responseBody);
                    int code = jo.getInt("statusCode");
                    String desc = jo.getString("statusDesc");
                    if (code == ErrorCode.ErrorCode_Success.getId()) {
                        String name = Ta2Sdk.getInstance().getCurrentUser().getUserAccount();
                        Ta2Sdk.getInstance().getCurrentUser().setAccount(name, newPwd);
                        // Without this step, the stored old password would make the next auto
                        // login fail.
                        saveLoginInfo(name, newPwd);
                        cbDone.onSuccess();
                    } else {
                        Ta2Sdk.getInstance().addHttpFailureEvent(url, code, desc);
                        cbDone.onError(code, desc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cbDone.onError(ErrorCode.ErrorCode_Error.getId(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                cbDone.onError(statusCode, responseBody);
            }
        });
    }

    /**
     * Facebook token login. The parameters are sent both in the URL query and in the POST body. A
     * rejection goes only to callback with a "ta2sdk:" prefix; it does not call
     * addHttpFailureEvent or onLoginFailed. A JSON error maps to ErrorCode_Failed here, not
     * ErrorCode_Error.
     */
    public void newLoginWithFacebook(String appId, String userAccount, String token,
                                     final Ta2Sdk.CallBack callback) {
        Ta2Sdk.getInstance().getCurrentUser().clear();
        RequestParams params = new RequestParams();
        params.add("app_id", appId);
        params.add("account_type", String.valueOf(LOGIN_TYPE_FACEBOOK));
        params.add("token", token);
        Log.i("FacebookLogin", "facebook登录开始");
        String api = "login";
        String tempurl = Ta2Sdk.getInstance().getServerUrl(api);
        final String url = tempurl + "?" + params.toString();
        NetworkSupport.httpPost(url, params, new ISdkHttpResponse() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                try {
                    JSONObject jo = new JSONObject(responseBody);
                    int code = jo.getInt("statusCode");
                    String desc = jo.getString("statusDesc");
                    if (code == ErrorCode.ErrorCode_Success.getId()) {
                        JSONObject jt = jo.getJSONObject("data");

                        String userId = jt.getString("user_id");
                        // This server token shadows the Facebook token parameter and is the one
                        // stored on the current user.
                        String token = jt.getString("token");
                        String apitoken = jt.getString("api_token");
                        int authType = jt.getInt("authType");
                        boolean isnew = jt.getBoolean("is_new");
                        if (isnew) {
                            Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.STORE_NODE_REGISTRATION);
                        }
                        // No name or password exists for Facebook, so empty strings are saved;
                        // checkAutologin lets this type through despite them.
                        onLoginSuccess(appId, userId, token, apitoken, "", "", (authType & LOGIN_TYPE_MOBILE) != 0);
                        LocalStorageHelper.getInstance().setValue("logintype", String.valueOf(LOGIN_TYPE_FACEBOOK));
                        callback.onSuccess();
                        // The success store event is recorded after callback.onSuccess has already
                        // returned.
                        Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.FACEBOOK_LOGIN_SUCCESS);
                    } else {
                        callback.onError(code, "ta2sdk:" + desc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(ErrorCode.ErrorCode_Failed.getId(), "ta2sdk:" + e.getLocalizedMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                callback.onError(statusCode, "ta2sdk:" + responseBody);
            }
        });
    }

    /**
     * Google token login, shaped like the Facebook path. is_new is read before authType, so a
     * missing is_new fails before any login state is set.
     */
    public void newLoginWithGoogle(String appId, String userAccount, String token,
                                   final Ta2Sdk.CallBack callback) {
        Ta2Sdk.getInstance().getCurrentUser().clear();
        RequestParams params = new RequestParams();
        params.add("app_id", appId);
        params.add("account_type", String.valueOf(LOGIN_TYPE_GOOGLE));
        params.add("token", token);
        Log.i("GoogleLogin", "google登录开始");
        String api = "login";
        String tempurl = Ta2Sdk.getInstance().getServerUrl(api);
        final String url = tempurl + "?" + params.toString();
        NetworkSupport.httpPost(url, params, new ISdkHttpResponse() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                try {
                    JSONObject jo = new JSONObject(responseBody);
                    int code = jo.getInt("statusCode");
                    String desc = jo.getString("statusDesc");
                    if (code == ErrorCode.ErrorCode_Success.getId()) {
                        JSONObject jt = jo.getJSONObject("data");

                        String userId = jt.getString("user_id");
                        String token = jt.getString("token");
                        String apitoken = jt.getString("api_token");

                        boolean isnew = jt.getBoolean("is_new");
                        if (isnew) {
                            Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.STORE_NODE_REGISTRATION);
                        }

                        int authType = jt.getInt("authType");
                        onLoginSuccess(appId, userId, token, apitoken, "", "", (authType & LOGIN_TYPE_MOBILE) != 0);
                        LocalStorageHelper.getInstance().setValue("logintype", String.valueOf(LOGIN_TYPE_GOOGLE));
                        callback.onSuccess();
                        Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.GOOLGE_LOGIN_SUCCESS);
                    } else {
                        callback.onError(code, "ta2sdk:" + desc);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(ErrorCode.ErrorCode_Failed.getId(), "ta2sdk:" + e.getLocalizedMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
                callback.onError(statusCode, "ta2sdk:" + responseBody);
            }
        });
    }

    /**
     * Every stored credential write in the login paths goes through here, except those in
     * quickRegister.
     */
    private void saveLoginInfo(String userName, String userPwd) {
        LocalStorageHelper.getInstance().UpdateUser(userName, userPwd);
    }


    /**
     * On Android Q and newer, writes the bitmap as a JPEG at quality 90 into a new row of the
     * shared images collection. The row is created with empty ContentValues; the outcome is only
     * logged and never reported to a caller.
     */
    private void saveImage29(Activity act, Bitmap b) {
        ContentResolver resolver = act.getContentResolver();
        ContentValues cv = new ContentValues();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        try {
            OutputStream os = act.getContentResolver().openOutputStream(uri, "rw");
            if (b.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                Log.e("fastReg", "save fast reg success");
            } else {
                Log.e("fastReg", "save fast reg failed");
            }
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ties quick registration to the UI. It fills in the generated account, shows the password as
     * plain text, and stores the credentials. It then snapshots dView and saves it as an image, so
     * the user keeps a picture of the credentials. Success finishes the activity; an error shows a
     * tip and is passed on.
     */
    public void quickRegister(final Activity activity, final EditText userAccountEdit,
                              final EditText userPasswordEdit, final View dView, Ta2Sdk.CallBack cbDone) {
        String appId = Ta2Sdk.getInstance().getConfig().getAppId();
        getInstance().newFastRegister(appId, new Ta2Sdk.FastRegisterCallBack() {
            @Override
            public void onInfo(String userAccount, String userPwd) {
                userAccountEdit.setText(userAccount);
                // A plain text input type without the password variation shows the characters, so
                // the snapshot contains the readable password.
                userPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                userPasswordEdit.setText(userPwd);

                LocalStorageHelper.getInstance().UpdateUser(userAccount, userPwd);
                // The drawing cache is built right after the texts are set; a null cache skips
                // saving without any error.
                dView.setDrawingCacheEnabled(true);
                dView.buildDrawingCache();
                Bitmap cache = dView.getDrawingCache();
                Bitmap b = cache == null ? null : Bitmap.createBitmap(cache);
                if (b != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//保存图片
                            saveImage29(activity, b);
                        } else {
                            // Before Q, the PNG goes to the root of external storage, named
                            // screenshot_ plus the time in yyyy-MM-dd_HH_mm_ss format, with
                            // underscores in the time part.
                            String rootDir = Environment.getExternalStorageDirectory().getPath();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
                            String date = dateFormat.format(new Date(System.currentTimeMillis()));
                            String filePath = rootDir + File.separator + "screenshot_" + date + ".png";
                            File file = new File(filePath);
                            FileOutputStream out = new FileOutputStream(file);
                            b.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                        }
                    } catch (Exception e1) {
                        Log.d("ssssss", e1.toString());
                    }
                }
            }

            @Override
            public void onSuccess() {
                // cbDone is told before the activity finishes, so the caller still has a live
                // activity during its callback.
                cbDone.onSuccess();
                activity.finish();
            }

            @Override
            public void onError(int code, String desc) {
                TipsManager.showTips(activity, desc);
                cbDone.onError(code, desc);

            }
        });
    }

    /**
     * Creates the dialog on first use from the "ta2_loading" layout, looked up by name in the host
     * package. If it is already showing, only the title and text change; a dismissed but cached
     * dialog keeps its old text. If show throws BadTokenException because the window is gone, the
     * cached dialog is dropped and the method calls itself to build a new one on the given
     * activity.
     */
    public void showProgressDialog(Activity activity, String title, String message) {
        if (progressDialog == null) {
            progressDialog = new Dialog(activity);
            progressDialog.setContentView(activity.getResources().getIdentifier(
                    "ta2_loading", "layout", activity.getPackageName()));
            progressDialog.setCancelable(true);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            // Back can cancel the dialog, but a touch outside it cannot.
            progressDialog.setCanceledOnTouchOutside(false);

            TextView mtv = progressDialog.findViewById(IdentifyUtil.getResourceId(progressDialog.getContext(), "tv_load_dialog"));
            mtv.setText(message);
            progressDialog.show();
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            TextView mtv = progressDialog.findViewById(IdentifyUtil.getResourceId(progressDialog.getContext(), "tv_load_dialog"));
            mtv.setText(message);
        }

        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            progressDialog = null;
            showProgressDialog(activity, title, message);
        }

    }

    /**
     * dismiss keeps the instance, so the next showProgressDialog reuses it through the branch that
     * leaves the message unchanged.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * True only while a cached dialog exists and is on screen.
     */
    public boolean isShowProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }
}
