/*
 * Shows a chain of full-screen splash images, fading each one in and out over a set time.
 * TBaseImageSplash.play first asks a subclass to put an image into the ImageView. If that works,
 * it runs the fade animation on the container view and reports finish when the fade ends; if it
 * fails, it reports finish at once, so a broken image is skipped rather than stalling the chain.
 * TResSplash loads from a drawable id on the calling thread, while TAssetSplash decodes an asset
 * file on a background AsyncTask and applies it back on the UI thread. TSplashSequence plays its
 * splashes one after another, starting each only from the previous one's finish callback.
 */
package com.ta2.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Groups the splash types; it holds no state of its own.
 */
class TSplash {

    /**
     * 序列图片渲染抽象类
     */
    abstract static class TBaseImageSplash implements TInf.ISplash {

        ImageView imageView;
        /**
         * 播放时长
         */
        long durationMills;
        /**
         * 背景颜色
         */
        int bgColor;
        /**
         * The view that is faded, coloured and shown or hidden; the image itself is only set on
         * imageView, so this may be a parent of it rather than the same object.
         */
        View view;

        TBaseImageSplash(View view, ImageView imageView, long durationMills, int bgColor) {
            this.view = view;
            this.imageView = imageView;
            this.durationMills = durationMills;
            this.bgColor = bgColor;
        }

        /**
         * 加载图片
         *
         * @param activity {@link Activity}
         * @param iv       {@link ImageView}
         * @param listener {@link TInf.ISplashLoadListener}
         */
        protected abstract void loadImage(Activity activity, ImageView iv, final TInf.ISplashLoadListener listener);

        @Override
        public void play(final Activity context, final TInf.ISplashListener listener) {
            // Both branches end in listener.onFinish, on animation end or at once on failure, so a
            // sequence keeps moving whether or not the image loads.
            loadImage(context, imageView, new TInf.ISplashLoadListener() {

                @Override
                public void onLoadSuccess() {
                    playSplash(context, listener);
                }

                @Override
                public void onLoadFailed() {
                    listener.onFinish();
                }
            });
        }

        /**
         * Runs from loadImage's success callback on the UI thread; the view is shown here and
         * hidden again in onAnimationEnd, so it stays hidden while the next splash loads.
         */
        void playSplash(final Activity activity, final TInf.ISplashListener listener) {
            final Animation animation = getAnimation(durationMills);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding before calling onFinish means the next splash, or the final caller,
                    // starts from an invisible view that the next playSplash shows again.
                    view.setVisibility(View.INVISIBLE);
                    listener.onFinish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Each splash paints its own background colour, so splashes sharing one view can each
            // use a different colour.
            view.setBackgroundColor(bgColor);
            view.startAnimation(animation);
            view.setVisibility(View.VISIBLE);
        }

        /**
         * 返回渐变, 然后渐隐的Animation
         *
         * @param durationMills {@link Long} 播放时长
         * @return {@link Animation}
         */
        Animation getAnimation(long durationMills) {
            // Spends a quarter of the time on each fade, leaving the middle half between them: for
            // 2000 ms, alphaIn runs from 0 to 500 ms slowing down, and alphaOut starts at offset
            // 2000 - 500 = 1500 and runs to 2000 speeding up. Integer division rounds down, so
            // below 4 ms both fades get 0 ms.
            Animation alphaIn = new AlphaAnimation(0, 1);
            alphaIn.setInterpolator(new DecelerateInterpolator());
            long durationIn = durationMills / 4;
            alphaIn.setDuration(durationIn);
            Animation alphaOut = new AlphaAnimation(1, 0);
            alphaOut.setInterpolator(new AccelerateInterpolator());
            long durationOut = durationIn;
            alphaOut.setStartOffset(durationMills - durationOut);
            alphaOut.setDuration(durationOut);
            // false keeps each child's own interpolator instead of one shared by the set, so the
            // fade in decelerates and the fade out accelerates.
            final AnimationSet set = new AnimationSet(false);
            set.addAnimation(alphaIn);
            set.addAnimation(alphaOut);
            return set;
        }

    }


    /**
     * 从{@link android.content.res.Resources}中读取图片的启动渐变
     */
    static class TResSplash extends TBaseImageSplash {

        /**
         * 图片在{@link android.content.res.Resources}中的ID
         */
        private int resourceId;

        /**
         * {@link TResSplash} 构造方法
         *
         * @param view         {@link View} 渐变结束时一起隐藏
         * @param iv           {@link ImageView}
         * @param durationMills {@link Long} 播放时长
         * @param bgColor       {@link Integer} 背景颜色
         * @param resourceId    {@link Integer} 图片ID
         */
        public TResSplash(View view,ImageView iv, long durationMills, int bgColor, int resourceId) {
            super(view,iv, durationMills, bgColor);
            this.resourceId = resourceId;
        }

        @Override
        protected void loadImage(Activity activity, ImageView iv, final TInf.ISplashLoadListener listener) {
            // 0 is what Resources.getIdentifier returns when nothing matches, so it is treated as
            // no image and the splash is skipped.
            if (resourceId == 0) {
                listener.onLoadFailed();
            } else {
                // Sets the image synchronously, so success is reported, and the animation started,
                // before loadImage returns.
                imageView.setImageResource(resourceId);
                listener.onLoadSuccess();
            }
        }
    }

    /**
     * Assets中读取图片的启动渐变
     */
    static class TAssetSplash extends TBaseImageSplash {

        /**
         * 从Assets中读取的相对路径
         */
        String assetPath;

        /**
         * {@link TAssetSplash} 构造方法
         *
         * @param view         {@link View} 渐变结束时一起隐藏
         * @param iv           {@link ImageView}
         * @param durationMills {@link Long} 播放时长
         * @param bgColor       {@link Integer} 背景颜色
         * @param assetPath     {@link String} 相对路径
         */
        public TAssetSplash(View view,ImageView iv, long durationMills, int bgColor, String assetPath) {
            super(view,iv, durationMills, bgColor);
            this.assetPath = assetPath;
        }

        @Override
        protected void loadImage(final Activity activity, final ImageView iv, final TInf.ISplashLoadListener listener) {
            // Decoding happens off the UI thread; onPostExecute runs back on it, where setting the
            // ImageView and starting the animation are allowed.
            new AsyncTask<String[], String, Bitmap>() {

                @Override
                protected Bitmap doInBackground(String[]... params) {
                    Bitmap bitmap = null;
                    try {
                        InputStream is = activity.getAssets().open(assetPath);
                        // decodeStream returns null for data it cannot decode, which ends on the
                        // same failure path as an IOException from open.
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("TSdk", "Load Assets Splash Failed:" + assetPath, e);
                    }
                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap == null) {
                        listener.onLoadFailed();
                    } else {
                        imageView.setImageBitmap(bitmap);
                        listener.onLoadSuccess();
                    }
                }
            }.execute(new String[][]{{assetPath}});
        }
    }

    /**
     * 序列图片渐变播放
     */
    static class TSplashSequence {

        List<TInf.ISplash> list = new ArrayList<>();

        public void addSplash(TInf.ISplash splash) {
            list.add(splash);
        }

        public void play(Activity activity, TInf.ISplashListener listener) {
            play(activity, listener, 0);
        }

        /**
         * Each call plays one splash and passes a listener that recurses with index + 1 only after
         * that splash finishes. An empty list, or an index past the last item, fires the caller's
         * listener; for three splashes the chain is 0, 1, 2, then listener.onFinish.
         */
        private void play(final Activity context, final TInf.ISplashListener listener, final int index) {
            if (index < list.size()) {
                final TInf.ISplash splash = list.get(index);
                splash.play(context, new TInf.ISplashListener() {
                    @Override
                    public void onFinish() {
                        play(context, listener, index + 1);
                    }
                });
            } else {
                listener.onFinish();
            }
        }
    }
}
