/*
 * Static view helpers for the camera and recording screens: choosing a zoom badge, fading an image
 * in and out, reading the screen width, showing toasts, switching the GL camera view between a
 * centred square and full screen, and animating side borders before recording.
 * startAnimationBeforeScreenRecording drives setRecordingBorderWidth on each animation frame and
 * notifies the caller when it ends. setCameraViewToSquare and setCameraViewToFullScreen both
 * finish by calling setCameraViewMargins.
 */
package com.solvovex.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.solvovex.R;
import com.solvovex.utils.arutils.SolvoVexApplicationGLView;
import com.crashlytics.android.Crashlytics;

public class UiUtils {

    private static final String TAG = "UiUtils";


    /**
     * Length in milliseconds of the border animation run before recording.
     */
    private static int RECORD_ANIMATION_DURATION = 500;

    /**
     * Picks a zoom badge by threshold: up to 1.5 shows 1x, above 1.5 up to 2.5 shows 2x, and
     * anything larger shows 3x. For example, 2.0 maps to zoom2x and 2.6 to zoom3x.
     */
    public static void setZoomFactorView(Context con, View zoomFactorView, final float videoScaleFactor) {
        if (videoScaleFactor <= 1.5) {
            zoomFactorView.setBackground(con.getResources().getDrawable(R.drawable.zoom1x));
        } else if (videoScaleFactor<= 2.5) {
            zoomFactorView.setBackground(con.getResources().getDrawable(R.drawable.zoom2x));
        } else {
            zoomFactorView.setBackground(con.getResources().getDrawable(R.drawable.zoom3x));
        }
    }

    /**
     * Shows imageView and chains three stages: a 500 ms fade-in, a 1000 ms hold at full opacity
     * and a 500 ms fade-out, about 2 s in all, then sets it to GONE. Each stage starts the next
     * one from its end listener.
     */
    public static void animateAlpha(final ImageView imageView) {

        final AlphaAnimation alpha1 = new AlphaAnimation(0.0f, 1.0f);
        final AlphaAnimation alpha2 = new AlphaAnimation(1.0f, 1.0f);
        final AlphaAnimation alpha3 = new AlphaAnimation(1.0f, 0.0f);

        alpha1.setDuration(500);
        alpha2.setDuration(1000);
        alpha3.setDuration(500);

        alpha1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Errors from starting the next stage are swallowed, so a failure simply ends the
                // sequence there.
                try {
                    imageView.startAnimation(alpha2);
                } catch (Exception e) {}
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        alpha2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    imageView.startAnimation(alpha3);
                } catch (Exception e) {}
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        alpha3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    imageView.setVisibility(View.GONE);
                } catch (Exception e) {}
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        imageView.setVisibility(View.VISIBLE);
        imageView.startAnimation(alpha1);
    }


    /**
     * Width in pixels of the default display, read through Display.getSize.
     */
    public static int getScreenWidth(Context con) {
        WindowManager wm = (WindowManager)con.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Any exception from creating or showing the toast is caught and only logged to Crashlytics,
     * so callers never see it.
     */
    public static void showToast(Context con, String text, int duration) {
        try {
            Toast.makeText(con, text, duration).show();
        } catch (Exception error) {
            Crashlytics.log("Can not show message '" + text + "'!");
        }
    }

    /**
     * Fixes the surface to a square whose side is the shorter frame dimension, then adds a start
     * margin of half the difference. Example: a 1920x1080 frame gives a 1080x1080 surface with a
     * margin of (1920-1080)/2 = 420. Equal sides give a margin of 0.
     */
    public static void setCameraViewToSquare(SolvoVexApplicationGLView mGlView) {
        int width = 0;
        int height = 0;
        Rect surfaceFrame = mGlView.getHolder().getSurfaceFrame();
        if(surfaceFrame.width() > surfaceFrame.height()){
            height = surfaceFrame.height();
            width = surfaceFrame.width();
        }else{
            height = surfaceFrame.width();
            width = surfaceFrame.height();
        }
        mGlView.getHolder().setFixedSize(height, height);
        setCameraViewMargins(mGlView, (width - height) / 2);
    }

    /**
     * For a non-null view, first fixes the surface one pixel smaller than its current frame, then
     * 200 ms later hands sizing back to the layout with setSizeFromLayout, and clears the margin.
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the main thread.
     */
    public static void setCameraViewToFullScreen(final SolvoVexApplicationGLView mGlView) {
        if(mGlView != null) {
            Rect surfaceFrame = mGlView.getHolder().getSurfaceFrame();
            mGlView.getHolder().setFixedSize(surfaceFrame.width() - 1, surfaceFrame.height() - 1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGlView.getHolder().setSizeFromLayout();
                }
            }, 200);
            setCameraViewMargins(mGlView, 0);
        }
    }

    /**
     * Replaces the view's layout params with WRAP_CONTENT FrameLayout params holding only a start
     * margin, so any other params set earlier are dropped.
     */
    public static void setCameraViewMargins(SolvoVexApplicationGLView mGlView, int margin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(margin);
        mGlView.setLayoutParams(params);
    }

    public interface AnimationEndListener {
        void onAnimationEnd(Animator animation);
    }

    /**
     * Animates both border views from width 0 to half the gap between the container's width and
     * height over RECORD_ANIMATION_DURATION, then calls listener. Example: a 1080x1920 container
     * grows each border to |1080-1920|/2 = 420 px.
     */
    public static void startAnimationBeforeScreenRecording(final ViewGroup container,
                                                           final AnimationEndListener listener) {
        final View leftBorderView = container.findViewById(R.id.left_animated_rec_border);
        final View rightBorderView = container.findViewById(R.id.right_animated_rec_border);

        ValueAnimator widthAnimator = ValueAnimator.ofInt(0, Math.abs(container.getWidth()-container.getHeight())/2);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = ((int)valueAnimator.getAnimatedValue());
                setRecordingBorderWidth(leftBorderView, rightBorderView, value);
            }
        });

        widthAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // listener is not null-checked, so callers must pass one.
                listener.onAnimationEnd(animator);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        widthAnimator.setDuration(RECORD_ANIMATION_DURATION);
        widthAnimator.start();
    }

    /**
     * Width exactly 1 hides both borders, any width above 1 shows them, and 0 or below leaves
     * visibility as it was; the width is then written to both views' layout params. Nothing
     * happens unless both views were found.
     */
    public static void setRecordingBorderWidth(View leftBorderView, View rightBorderView, int width) {
        if(leftBorderView != null && rightBorderView != null) {
            if(width == 1) {
                leftBorderView.setVisibility(View.GONE);
                rightBorderView.setVisibility(View.GONE);
            }
            if(width > 1) {
                leftBorderView.setVisibility(View.VISIBLE);
                rightBorderView.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams leftParams = leftBorderView.getLayoutParams();
            ViewGroup.LayoutParams rightParams = rightBorderView.getLayoutParams();
            leftParams.width = width;
            rightParams.width = width;
            leftBorderView.setLayoutParams(leftParams);
            rightBorderView.setLayoutParams(rightParams);
        }
    }
}
