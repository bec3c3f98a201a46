/*
 * Shows a spinner and the stored login method, then logs in again with that method once a
 * three-second countdown ends. onCreate reads the stored type (64 for Google, 128 for Facebook,
 * any other value for account and password), sets the label, and starts the timer whose onFinish
 * calls login. Google and Facebook results come back through onActivityResult and go to those
 * helpers, and the account path finishes the page on success. The cancel text opens LoginActivity
 * instead, and onDestroy cancels the timer and hides the progress dialog so neither outlives the
 * page.
 */
package com.ta2.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ta2.channel.LoginHelper;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.login.Facebook;
import com.ta2.channel.login.Google;
import com.ta2.channel.support.TipsManager;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.channel.tools.LocalStorageHelper;

public class AutoLoginActivity extends Activity {
    //倒计时
    int countdown=5;
    //定时器
    CountDownTimer timer;

    RotateAnimation rotateAnimation;
    ImageView viewAni;

    int loginType = 1; // 1-用户名密码;64 google,128 facebook
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("ta2_page_autologin", "layout", getPackageName()));

        // Spins around the image centre once per second, forever and at constant speed, until
        // onFinish clears it.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        viewAni = IdentifyUtil.getImageView(this, "ta2_ani");
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        viewAni.startAnimation(rotateAnimation);

        TextView accountview = IdentifyUtil.getTextView(this, "ta2_text_sa");
        loginType = 1;
        // An empty stored value keeps the default of 1, the account path.
        String logintypestr = LocalStorageHelper.getInstance().getValue("logintype");
        if( !logintypestr.isEmpty() ){
            loginType = Integer.valueOf(logintypestr);
        }
        String username = LocalStorageHelper.getInstance().getFirstUserAccount();
        if( loginType==64 ){
            // google
            accountview.setText(IdentifyUtil.getString(this, "ta2_google_loging"));
        }else if( loginType==128 ){
            // facebook
            accountview.setText(IdentifyUtil.getString(this, "ta2_facebook_loging"));
        }else{

            // In account mode the first saved account name is appended to the localized label.
            accountview.setText(IdentifyUtil.getString(this, "ta2_text_account")+username);
        }
        IdentifyUtil.getTextView(this, "ta2_text_sa_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel opens the manual login page and finishes this one. onDestroy then cancels
                // the timer, so login never fires.
                Intent intent = new Intent(AutoLoginActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Replaces the starting value of 5, so the timer runs 3 * 1000 = 3000 ms and ticks each
        // second. Later decrements do not change that length, which is fixed when the timer is
        // built.
        countdown = 3;

        timer=new CountDownTimer(countdown*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdown--;
            }

            @Override
            public void onFinish() {
                countdown--;
                //当时间为0的时候，说明计时器计时完毕这里时间跑到0需要一个过程
                login();
                // The spinner stops once login has started, because the progress dialog shown in
                // login takes over.
                viewAni.clearAnimation();
                viewAni.setVisibility(View.INVISIBLE);
            }
        };
        timer.start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginHelper.getInstance().hideProgressDialog();
        // Cancelling keeps onFinish from calling login after the page is gone.
        timer.cancel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // for google
        if( Google.isGoogleRequestCode(requestCode) ) {
            Google.activityOnActivityResult(this, requestCode, resultCode, data);
        }else if(Facebook.isFacebookRequestCode(requestCode)){
            Facebook.activityOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed(){
    }

    public void login() {
        View decorView = getWindow().getDecorView();
        // The tip string is looked up by name through the decor view's context.
        LoginHelper.getInstance().showProgressDialog(this,"",IdentifyUtil.getString(decorView.getContext(), "ta2_sutologin_tips"));
        if( loginType==64 ){
            // google
            Google.doLogin(this);
        }else if( loginType==128 ){
            // facebook
            Facebook.doLogin(this);
        }else{
            // 账号密码登录:成功关闭页面，失败提示错误
            String appid = Ta2Sdk.getInstance().getConfig().getAppId();
            String account = LocalStorageHelper.getInstance().getFirstUserAccount();
            String passwordMd5 = LocalStorageHelper.getInstance().getFirstUserPassword();
            // The stored password value is passed on unchanged, with no hashing here.
            LoginHelper.getInstance().newLogin(appid, account, passwordMd5, new Ta2Sdk.CallBack() {
                @Override
                public void onSuccess() {
                    // Success closes the page. On error the message is shown and the page stays
                    // open, with the spinner already hidden by onFinish.
                    finish();
                    LoginHelper.getInstance().hideProgressDialog();
                }
                @Override
                public void onError(int i, String s) {
                    TipsManager.showTips(AutoLoginActivity.this, s);
                    LoginHelper.getInstance().hideProgressDialog();
                    return;
                }
            }, "account");
        }
    }
}
