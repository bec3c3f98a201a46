/*
 * Full-screen launch screen that gathers splash images from two places and plays them in order
 * before handing control to a subclass. onCreate builds a RelativeLayout holding one ImageView. It
 * then adds every file under the t_splash_image asset folder in name order, followed by the
 * drawables t_splash_image_0, _1 and so on, with every splash sharing that layout and image view.
 * onResume plays the sequence and calls onSplashFinish when it is done.
 */
package com.ta2.sdk;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * 统一启动界面
 */
public abstract class TSplashActivity extends Activity {

    protected RelativeLayout layout;
    protected TSplash.TSplashSequence sequence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TSdk", "TSplashActivity.onCreate");
        // Window feature and fullscreen flags are set before setContentView, as Android requires
        // for requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A layout already assigned, such as by a subclass before calling super.onCreate, is kept.
        if (layout == null) {
            layout = new RelativeLayout(this);
        }

        /*设置默认背景颜色*/
        layout.setBackgroundColor(getBackgroundColor());
        /*加载资源前 全部隐藏*/
        layout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // The layout stays hidden until the first splash image loads and playSplash makes it
        // visible; if every image fails, it never shows.
        ImageView splashImage = new ImageView(this);
        splashImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        /*设置图片填充情况 适应父窗体 居中显示*/
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        /*适应窗口大小*/
        layout.addView(splashImage, imageParams);


        String[] splashs = new String[]{};
        try {
            //读取Assets下指定文件夹的所有文件
            splashs = getAssets().list("t_splash_image");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // String order, not numeric: 10.png sorts before 2.png, so names need padding such as
        // 02.png to play in numeric order.
        Arrays.sort(splashs);
        sequence = new TSplash.TSplashSequence();
        //先加载 Assets 中 t_splash_image/ 目录下的所有启动图片

        for (String splash : splashs) {
            Log.d("TSdk", String.format(Locale.CHINA, "addSplash %s start.", splash));
            TSplash.TAssetSplash assetSplash = new TSplash.TAssetSplash(layout, splashImage, getDurationMills(), getBackgroundColor(), "t_splash_image/" + splash);
            sequence.addSplash(assetSplash);
            Log.d("TSdk", String.format(Locale.CHINA, "addSplash %s end.", splash));
        }

        Resources res = getResources();
        //从0开始按顺序查找 t_splash_image_N 资源, 直到找不到为止
        for (int i = 0; ; i++) {
            // Stops at the first missing index: with _0 and _1 present and _2 missing, two
            // splashes are added; if _0 is missing, none are, even when _1 exists.
            int id = res.getIdentifier("t_splash_image_" + i, "drawable", getPackageName());
            if (id == 0) {
                break;
            } else {
                sequence.addSplash(new TSplash.TResSplash(layout, splashImage, getDurationMills(), getBackgroundColor(), id));
            }
        }
        setContentView(layout, params);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this activity restarts the sequence from the
        // first splash.
        sequence.play(this, new TInf.ISplashListener() {

                    @Override
                    public void onFinish() {
                        onSplashFinish();
                    }
                }
        );
    }


    public abstract void onSplashFinish();

    /**
     * 启动界面默认背景色
     *
     * @return {@link Integer} 颜色值
     */
    protected int getBackgroundColor() {
        return Color.WHITE;
    }


    /**
     * 启动界面图片播放默认时长
     *
     * @return {@link Integer} Mills
     */
    protected int getDurationMills() {
        return 2000;
    }

}
