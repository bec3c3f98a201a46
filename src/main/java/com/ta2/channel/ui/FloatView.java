/*
 * Drives a floating button and its small pop-up menu as separate windows added through
 * WindowManager, with all state held in static fields shared by every caller. showToolbar builds
 * both views once through createToolbar and then attaches the button. hideToolbar and onPause
 * detach them, onDestroy also forces a rebuild on the next showToolbar, and onResume re-attaches
 * only views that were already built. Dragging moves the button, a touch that moves less than 8 px
 * toggles the menu, and after each release a chain of two 3-second timers first snaps the button
 * to the nearer side and then swaps in a half image.
 */
package com.ta2.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ta2.channel.Ta2Sdk;
import com.ta2.channel.tools.IdentifyUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 浮动工具栏的控制
 */
public class FloatView {
    public static final String TAG = FloatView.class.getName();
    /**
     * Read once when the class loads; it decides which full-size image showFullFloatButton puts on
     * the button.
     */
    private static final boolean kt = Ta2Sdk.getInstance().isKt();
    // 浮动工具栏是否已经初始化（包括从文件中读取最后的浮动按钮位置信息）
    protected static boolean mInitToolbar = false;

    // WindowManager对象
    protected static WindowManager mWindowManager = null;
    // 悬浮球 View对象
    protected static View mFLoatButtonView = null;
    // 小菜单View对象
    protected static View mFloatMenuView = null;
    // 悬浮球的布局参数对象
    protected static WindowManager.LayoutParams mFloatBtnConfig = null;

    // 存储文件和键名
    protected static final String FILE_FLOATBUTTON = "last_float_btn_position";
    /**
     * createToolbar reads these keys with a default of 0, and saveFloatButtonPosition writes the
     * current x and y under them.
     */
    protected static final String KEY_FLOATBUTTONX = "float-btn-x";
    protected static final String KEY_FLOATBUTTONY = "float-btn-y";

    // Android屏幕系统状态栏高度
    protected static int mTitleHeight = 0;

    // 屏幕X、Y大小
    protected static int mScreenWidth = 0;
    /**
     * Refreshed on every createToolbar call; used to clamp x on release and to decide which half
     * of the screen the button sits in.
     */
    protected static int mScreenHeight = 0;

    // 悬浮球/小菜单 显示标志（可见/隐藏）
    protected static boolean mBigShow = false;
    /**
     * mBigShow is true while the button window is attached and mSmallShow while the menu window
     * is; every addView and removeView checks and updates them, because adding an attached view or
     * removing a detached one fails.
     */
    protected static boolean mSmallShow = false;

    // 定时器（用于实现悬浮球隐藏的两个定时器）
    // - mWeltTimer 延时后将悬浮球贴靠到边缘，随后启动半隐藏倒计时
    // - mHalfTimer 延时后将悬浮球替换为半隐藏的图片
    protected static Timer mWeltTimer = null;
    /**
     * Each timer is created lazily and set to null when stopped, because a cancelled Timer cannot
     * schedule new tasks.
     */
    protected static Timer mHalfTimer = null;

    /**
     * 初始化浮动工具栏
     */
    public static void createToolbar(final Context context) {

        // 尝试获取Android系统状态栏高度
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, and mTitleHeight then keeps its
        // previous value, which starts at 0.
        if (resId > 0) {
            mTitleHeight = context.getResources().getDimensionPixelSize(resId);
        }

        // 获取屏幕大小
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // 尝试文件中读取“上一次悬浮球”的位置信息
        SharedPreferences pf = context.getSharedPreferences(FILE_FLOATBUTTON, Context.MODE_PRIVATE);
        // 初始化控制悬浮球的对象
        if (mFloatBtnConfig == null)
            mFloatBtnConfig = new WindowManager.LayoutParams();
        // 设置悬浮球使用的参数
        mFloatBtnConfig.type = WindowManager.LayoutParams.TYPE_PHONE;     // 系统提示类型,重要
        mFloatBtnConfig.format = PixelFormat.RGBA_8888;                   // 图片格式,背景透明
        mFloatBtnConfig.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  // 浮动窗口不可聚焦
        mFloatBtnConfig.gravity = Gravity.LEFT | Gravity.TOP;               // 调整悬浮窗口至左上角
        // 以屏幕左上角为原点，设置x、y初始值
        mFloatBtnConfig.x = pf.getInt(KEY_FLOATBUTTONX, 0);
        // Without a saved position the button starts at 0,0, the top-left corner.
        mFloatBtnConfig.y = pf.getInt(KEY_FLOATBUTTONY, 0);
        mFloatBtnConfig.width = WindowManager.LayoutParams.WRAP_CONTENT;    // 设置悬浮球大小
        mFloatBtnConfig.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 获取WindowManager服务
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Activity.WINDOW_SERVICE);

        // 新建漂浮按钮
        mFLoatButtonView = LayoutInflater.from(context).inflate(IdentifyUtil.getResourceId(context, "ta2_floatview_layout", "layout"), null);

        // 设置悬浮球的OnTouch事件处理
        mFLoatButtonView.setOnTouchListener(new View.OnTouchListener() {

            // 微移动辅助用角点
            protected float mOffsetX = 0.0f;
            // The touch point inside the view at ACTION_DOWN; subtracting it from the raw position
            // while dragging keeps that same point under the finger.
            protected float mOffsetY = 0.0f;

            // 触点绝对位置
            protected float mTouchX = 0.0f;
            protected float mTouchY = 0.0f;

            @Override
            public boolean onTouch(View v, final MotionEvent e) {
                switch (e.getAction()) {

                    case MotionEvent.ACTION_DOWN:               // 按下，记录各个角点位置，并做缩小微动画处理
                        mOffsetX = e.getX();
                        mOffsetY = e.getY();
                        mTouchX = e.getRawX();
                        mTouchY = e.getRawY();

                        // 播放动画
                        mFLoatButtonView.setScaleX(0.9f);
                        mFLoatButtonView.setScaleY(0.9f);

                        // 暂停两个自动隐藏倒计时
                        stopWeltFloatButton();
                        // Both timers are stopped while the finger is down, so the button is not
                        // snapped or half-hidden while it is being held.
                        stopHideHalfFloatButton();

                        // 显示完整的悬浮球
                        showFullFloatButton(context);

                        break;

                    // 触点拖动中
                    case MotionEvent.ACTION_MOVE:

                        // 绝对拖拽距离小于8px，视为误操作
                        if (e.getRawX() - mTouchX > -8 &&
                                e.getRawX() - mTouchX < 8 &&
                                e.getRawY() - mTouchY > -8 &&
                                e.getRawY() - mTouchY < 8) {
                            // Movement under 8 px on both axes is ignored; for example, raw x
                            // going from 100 to 107 gives a difference of 7, so the window stays
                            // put.
                            break;
                        }

                        // 刷新view的位置
                        mFloatBtnConfig.x = (int) (e.getRawX() - mOffsetX);
                        // Example: raw 500,700 with an offset of 20,30 and a status bar of 60
                        // gives x = 480 and y = 610.
                        mFloatBtnConfig.y = (int) (e.getRawY() - mOffsetY) - mTitleHeight;
                        mWindowManager.updateViewLayout(mFLoatButtonView, mFloatBtnConfig);

                        // 如果此时小菜单是打开的，隐藏它
                        if (mSmallShow) {
                            // Any drag closes an open menu, because the menu was placed relative
                            // to the button's old position.
                            mWindowManager.removeView(mFloatMenuView);
                            mSmallShow = false;
                        }

                        break;

                    // 按下结束
                    case MotionEvent.ACTION_UP:
                        // 如果越界，自动贴靠到边缘
                        if (mFloatBtnConfig.x <= 0) mFloatBtnConfig.x = 0;
                        else if (mFloatBtnConfig.x >= mScreenWidth - mFLoatButtonView.getWidth())
                            mFloatBtnConfig.x = mScreenWidth - mFLoatButtonView.getWidth();

                        // Only x is clamped, to the range 0 to screen width minus view width; with
                        // a screen width of 1080 and a view width of 120, x = 1050 becomes 960.
                        // The 3-second snap timer is then restarted for both taps and drags.
                        mWindowManager.updateViewLayout(mFLoatButtonView, mFloatBtnConfig);

                        // 启动定时器，开始倒计时
                        weltFloatButtonAfterTime(context, 3000);

                        // 绝对拖拽距离小于8px，视为单击
                        if (e.getRawX() - mTouchX > -8 &&
                                e.getRawX() - mTouchX < 8 &&
                                e.getRawY() - mTouchY > -8 &&
                                e.getRawY() - mTouchY < 8) {
                            // The same 8 px test as ACTION_MOVE; because onTouch consumes every
                            // event, performClick is the only way the click listener below is
                            // reached.
                            v.performClick();
                        } else {
                            // A real drag closes the menu instead of toggling it.
                            if (mSmallShow) {
                                mWindowManager.removeView(mFloatMenuView);
                                mSmallShow = false;
                            }
                        }

                        // 缩放画面复原
                        mFLoatButtonView.setScaleX(1.0f);
                        mFLoatButtonView.setScaleY(1.0f);

                        break;

                    default:
                        break;
                }

                // Returning true consumes every touch event.
                return true;
            }
        });

        // 悬浮球单击事件（单击弹出小菜单）
        mFLoatButtonView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 拷贝透明浮动按钮的坐标参数
                WindowManager.LayoutParams menuLayout = new WindowManager.LayoutParams();
                // The menu window starts from a copy of the button's parameters, so it opens at
                // the button's position before being shifted sideways.
                menuLayout.copyFrom(mFloatBtnConfig);

                // 区分小菜单显示的状态
                if (mSmallShow) {// 执行关闭小菜单动作
                    mWindowManager.removeView(mFloatMenuView);

                    // 启动自动隐藏倒计时
                    weltFloatButtonAfterTime(context, 3000);

                    mSmallShow = false;

                } else {// 执行打开小菜单动作

                    showFullFloatButton(context);// 完整的悬浮球显示出来

                    // 显示小菜单
                    mWindowManager.addView(mFloatMenuView, menuLayout);
                    // The menu is measured so its width is known. It then opens toward the screen
                    // centre: with a screen width of 1080 and a button width of 120, x = 0 puts
                    // the menu at 120, and x = 960 with a 300 px menu puts it at 660.
                    mFloatMenuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                    // 小菜单展开到靠边的
                    if (mFloatBtnConfig.x < mScreenWidth / 2)
                        menuLayout.x += mFLoatButtonView.getWidth();
                    else
                        menuLayout.x -= mFloatMenuView.getMeasuredWidth();

                    // 更新小菜单的位置
                    mWindowManager.updateViewLayout(mFloatMenuView, menuLayout);

                    // 暂停两个自动隐藏倒计时
                    stopWeltFloatButton();
                    // While the menu is open neither timer runs, and the snap task also skips
                    // moving the button while mSmallShow is set.
                    stopHideHalfFloatButton();

                    mSmallShow = true;
                }
            }
        });

        // 小菜单view初始化
        mFloatMenuView = LayoutInflater.from(context).inflate(IdentifyUtil.getResourceId(context, "ta2_floatview_menu", "layout"), null);
        // 用户中心按钮绑定事件

        mFloatMenuView.findViewById(IdentifyUtil.getResourceId(context, "ta2_btn_userinfo_floatmenu")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context is whatever was passed to createToolbar, which through showToolbar is an
                // Activity.
                context.startActivity(new Intent(context, UserInfoActivity.class));
            }
        });
        // This listener only scales the menu item; returning false leaves the event to the click
        // listener.
        mFloatMenuView.findViewById(IdentifyUtil.getResourceId(context, "ta2_btn_userinfo_floatmenu")).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setScaleX(0.9f);
                        v.setScaleY(0.9f);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.setScaleX(1.0f);
                        v.setScaleY(1.0f);
                        break;
                }

                return false;
            }
        });
        // 帮助按钮绑定事件
        mFloatMenuView.findViewById(IdentifyUtil.getResourceId(context, "ta2_btn_help_floatmenu")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, HelpActivity.class));
            }
        });
        mFloatMenuView.findViewById(IdentifyUtil.getResourceId(context, "ta2_btn_help_floatmenu")).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setScaleX(0.9f);
                        v.setScaleY(0.9f);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.setScaleX(1.0f);
                        v.setScaleY(1.0f);
                        break;
                }

                return false;
            }
        });

        // 初始化后，先显示3秒钟
        showFullFloatButton(context);
        // The full image is set and the snap countdown starts here, but the button window itself
        // is attached afterwards by showToolbar.
        weltFloatButtonAfterTime(context, 3000);
    }

    /**
     * The toolbar is built once, and again after onDestroy. mBigShow guards addView, because adding
     * a view that is already attached fails.
     */
    public static void showToolbar(final Activity activity) {
        // The views are built at most once until onDestroy clears mInitToolbar.
        if (!mInitToolbar) {
            FloatView.createToolbar(activity);
            mInitToolbar = true;
        }

        // 如果本来就在显示，就不需要重复显示
        if (mBigShow) {
            return;
        }
        // Re-showing through this path attaches the button without restarting the snap timer,
        // unlike onResume.
        mWindowManager.addView(mFLoatButtonView, mFloatBtnConfig);
        mBigShow = true;
    }

    public static void hideToolbar(final Activity activity) {
        // 如果本来就没有显示，那么隐藏也不需要
        if (mBigShow) {
            // Both removals are guarded by the flags, so calling this twice is harmless.
            mWindowManager.removeView(mFLoatButtonView);
            mBigShow = false;
        }

        // 小菜单也不需要显示
        if (mSmallShow) {
            mWindowManager.removeView(mFloatMenuView);
            mSmallShow = false;
        }
    }

    /**
     * Both windows are removed and both timers cancelled; the position stays in mFloatBtnConfig
     * for the next attach.
     */
    public static void onPause(final Activity activity) {
        hideToolbar(activity);

        // 结束自动隐藏的倒计时
        stopWeltFloatButton();
        stopHideHalfFloatButton();
    }

    /**
     * The views were built for the activity being destroyed, so the next showToolbar builds them
     * again for the live one.
     */
    public static void onDestroy(final Activity activity) {
        onPause(activity);
        mInitToolbar = false;
    }

    /**
     * Nothing is shown until showToolbar has built the views, at first and after onDestroy.
     */
    public static void onResume(final Activity activity) {
        // 如果还没有初始化过悬浮球，
        if (!mInitToolbar) {
            return;
        }

        // 如果本来就在显示，就不需要重复显示
        if (mBigShow) {
            return;
        }
        // The button is re-attached at its last position and the snap countdown starts again.
        mWindowManager.addView(mFLoatButtonView, mFloatBtnConfig);
        mBigShow = true;

        weltFloatButtonAfterTime(activity, 3000);
    }

    protected static void saveFloatButtonPosition(Context context) {
        SharedPreferences pf = context.getSharedPreferences(FILE_FLOATBUTTON, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pf.edit();
        editor.putInt(KEY_FLOATBUTTONX, mFloatBtnConfig.x);
        editor.putInt(KEY_FLOATBUTTONY, mFloatBtnConfig.y);
        // commit writes the preferences synchronously.
        editor.commit();
    }

    // 启动定时器，
    // 执行后，将悬浮球自动贴靠到边缘
    protected static void weltFloatButtonAfterTime(final Context context, long delay) {
        if (mWeltTimer == null)
            mWeltTimer = new Timer();
        mWeltTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's thread. The button snaps to x = 0 or to the full screen
                // width, so with a width of 1080 an x of 400 becomes 0 and an x of 600 becomes
                // 1080. The half-hide step is scheduled in either case.
                if (!mSmallShow) {
                    mFloatBtnConfig.x = mFloatBtnConfig.x < mScreenWidth / 2 ? 0 : mScreenWidth;

                    // 该方法必须在UI线程执行，需将此值同步
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public void run() {
                            // The button may have been detached between scheduling and this post,
                            // and updating a detached view fails.
                            if (mBigShow)
                                mWindowManager.updateViewLayout(mFLoatButtonView, mFloatBtnConfig);
                        }
                    });
                }

                // 倒计时完毕，半隐藏
                hideHalfFloatButtonAfterTime(context, 3000);
            }
        }, delay);
    }

    protected static void stopWeltFloatButton() {
        if (mWeltTimer != null) {
            // cancel drops any task still pending on that timer.
            mWeltTimer.cancel();
            mWeltTimer = null;
        }
    }

    // 半隐藏
    protected static synchronized void hideHalfFloatButtonAfterTime(final Context context, long delay) {
        // These two methods synchronize on the class, so creating and clearing mHalfTimer do not
        // interleave; the snap timer methods are not synchronized.
        if (mHalfTimer == null)
            mHalfTimer = new Timer();
        mHalfTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // 该方法必须在UI线程执行，需将此值同步
                new Handler(context.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        String btnImge;
                        // 选择张左半个or右半个图片文件
                        if (mFloatBtnConfig.x <= mScreenWidth / 2)
                            btnImge = "ta2_floatbtn_half_l";
                        else
                            btnImge = "ta2_floatbtn_half_r";

                        // 获取View
                        int ctrlId = context.getResources().getIdentifier("ta2_img_floatbutton", "id", context.getPackageName());
                        // Once snapped, x is 0 or the screen width, so the test picks the left
                        // half image at 0 and the right half image at 1080 for a 1080 px screen.
                        ImageView fb = mFLoatButtonView.findViewById(ctrlId);

                        // 替换显示图片
                        fb.setImageDrawable(IdentifyUtil.getDrawable(context, btnImge));
                    }
                });
            }
        }, delay);
    }

    protected static synchronized void stopHideHalfFloatButton() {
        if (mHalfTimer != null) {
            mHalfTimer.cancel();
            mHalfTimer = null;
        }
    }

    // 显示完整的悬浮球
    protected static void showFullFloatButton(Context context) {
        // 获取View
        int ctrlId = IdentifyUtil.getResourceId(context, "ta2_img_floatbutton");
        // Swapping the full image back in undoes the half image that the timer set.
        ImageView imgv = mFLoatButtonView.findViewById(ctrlId);

        // 获取图片
        imgv.setImageDrawable(IdentifyUtil.getDrawable(context, kt ? "xt_floatbtn" : "ta2_floatbtn"));
    }
}
