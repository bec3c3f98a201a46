/*
 * Shows the account name and password from a fast registration and saves them to local storage.
 * Shortly after the screen appears, it also writes a PNG screenshot of the screen to external
 * storage. A five-second countdown updates the enter button's label through updateBtn and then
 * logs the new account in automatically. Tapping the button cancels the countdown and logs in at
 * once. A successful login opens LoginSuccessActivity, opens BindPhoneNewActivity as well when the
 * user has no bound phone, and then closes this screen.
 */
package com.ta2.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ta2.channel.LoginHelper;
import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.support.TipsManager;
import com.ta2.channel.tools.DTMessage;
import com.ta2.channel.tools.IdentifyUtil;
import com.ta2.channel.tools.LocalStorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新用户快速注册成功界面
 *
 */
public class FastRegSuccessActivity extends Activity {

    /**
     * Holds the seconds shown on the button. updateBtn appends it while it is above 0 and drops it
     * at 0 or below.
     */
    int countdown = 5;
    CountDownTimer timer;
    Button loginBtn;

    String account ="";
    String pwd ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("ta2_page_fastreg_success", "layout", getPackageName()));
        
        TextView username = IdentifyUtil.getTextView(this, "ta2_regsuccess_username");
        TextView pwdText = IdentifyUtil.getTextView(this, "ta2_regsuccess_pwd");
        //确认按钮
        loginBtn = IdentifyUtil.getButton(this, "ta2_btn_fastreg_success_login");

        // Reads the credentials from the "account" and "password" extras, then stores and displays
        // them before anything else runs.
        account = getIntent().getStringExtra("account");
        pwd = getIntent().getStringExtra("password");
        LocalStorageHelper.getInstance().UpdateUser(account, pwd);

        username.setText(account);
        pwdText.setText(pwd);

        updateBtn();

        //界面显示后截图保存账号密码
        new CountDownTimer(100, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // This 100 ms one-shot timer delays the screenshot so the just-set layout has a
                // chance to be drawn.
                saveAsImg();
            }
        }.start();

        //点击确认，直接确认进入
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the countdown first, so its onFinish does not start a second login after
                // this one.
                timer.cancel();
                login();
            }
        });

        //获取倒计时时间
        countdown = 5;
        // Each tick reduces the count by one and refreshes the label. onFinish reduces it once
        // more and then logs in.
        timer = new CountDownTimer(countdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdown--;
                updateBtn();
            }
            public void onFinish() {
                // Reduces the count in onFinish as well, so the label can drop its "(n)" suffix
                // before the login starts.
                countdown--;
                updateBtn();
                // 跳转到登录成功界面
                login();
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The timer is created in onCreate, so it exists by the time the screen is destroyed.
        timer.cancel();
    }

    public void updateBtn() {
        // For example, a count of 3 gives the label "<enter text> (3)", and a count of 0 gives the
        // bare text.
        if (countdown > 0) {
            loginBtn.setText(IdentifyUtil.getString(this, "ta2_fastreg_success_enter") + " (" + countdown + ")");
        } else {
            loginBtn.setText(IdentifyUtil.getString(this, "ta2_fastreg_success_enter"));
        }
    }

    public void login(){
        String appId = Ta2Sdk.getInstance().getConfig().getAppId();
        // Logs in with the credentials read from the intent extras. The trailing "fast" argument
        // is passed through unchanged to newLogin.
        LoginHelper.getInstance().newLogin(appId ,account,pwd,new Ta2Sdk.CallBack() {
            @Override
            public void onSuccess() {
                startActivity(new Intent(FastRegSuccessActivity.this, LoginSuccessActivity.class));
                //没有绑定手机
                if(!Ta2Sdk.getInstance().getCurrentUser().isBindphone()){
                    // This screen is started after LoginSuccessActivity, so it is the one shown to
                    // the user.
                    startActivity(new Intent(FastRegSuccessActivity.this, BindPhoneNewActivity.class));
                }
                FastRegSuccessActivity.this.finish();
            }

            @Override
            public void onError(int code, String msg) {
                // On failure a tip is shown and the screen stays open. By then the countdown has
                // ended, so only the button can retry.
                TipsManager.showTips(FastRegSuccessActivity.this, msg);
            }
        }, "fast");
    }

    /**
     * 保存图片到手机
     */
    public void saveAsImg(){
        // Copies the window's drawing cache into a new bitmap. If the cache is null, nothing is
        // saved.
        View dView = this.getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap cache = dView.getDrawingCache();
        Bitmap bm = cache == null ? null : Bitmap.createBitmap(cache);
        if (bm != null) {
            try {
                // 获取内置SD卡路径
                String sdCardPath = Environment.getExternalStorageDirectory().getPath();
                // 图片文件路径
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
                String date = dateFormat.format(new Date(System.currentTimeMillis()));
                // Writes to the root of external storage as screenshot_ followed by the
                // yyyy-MM-dd_HH_mm_ss timestamp and .png. Two saves within the same second would
                // write to the same name.
                String filePath = sdCardPath + File.separator + "screenshot_"+ date + ".png";
                File file = new File(filePath);
                FileOutputStream os = new FileOutputStream(file);
                // Saves as PNG, which is lossless, so the quality value 100 has no visible effect.
                bm.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
                // The tip appears only after the file is written. Any exception is caught and
                // ignored, so a failed save shows nothing.
                TipsManager.showTips(this, DTMessage.FastRegisterSuccess);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 拦截back事件，不允许回退，走正常逻辑
     */
    @Override
    public void onBackPressed() {
    }
}
