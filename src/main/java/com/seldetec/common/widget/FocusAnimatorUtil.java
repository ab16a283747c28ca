/*
 * Scales a view and drives its shadow focus level, and optionally a dim overlay, between the
 * unfocused and focused states using leanback's shadow helpers. getFocusAnimator builds one
 * FocusAnimator per view, stores it under a view tag and returns that same object on later calls;
 * callers then call animateFocus when focus changes. The animator either jumps straight to the
 * target level or runs a time animator. On each tick, elapsed time goes through an easing curve to
 * a focus level, and setFocusLevel applies that level to scale, shadow and overlay.
 */
package com.seldetec.common.widget;

import android.animation.TimeAnimator;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v17.leanback.R;
import android.support.v17.leanback.graphics.ColorOverlayDimmer;
import android.support.v17.leanback.widget.ShadowOverlayContainer;
import android.support.v17.leanback.widget.ShadowOverlayHelper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class FocusAnimatorUtil {

    /**
     * Returns the focus animator stored on the view, creating it on first use.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static FocusAnimator getFocusAnimator(View view, int zoomFactor) {
        // Only the first call's zoomFactor counts; later calls for the same view return the cached
        // animator even if the factor differs.
        FocusAnimator animator = (FocusAnimator) view.getTag(R.id.lb_focus_animator);
        if (animator == null) {
            // With a base and parent base of 1, getFraction yields the raw fraction, which becomes
            // the full-focus scale. The dimmer is off and each transition lasts 150 ms.
            animator = new FocusAnimator(view,
                    view.getResources().getFraction(getZoomFactorRes(zoomFactor),
                            1, 1),
                    false,
                    150);

            view.setTag(R.id.lb_focus_animator, animator);
        }
        return animator;
    }

    /**
     * Maps 1, 2 and 3 to small, medium and large and maps 4 to extra-small; any other value gives
     * 0.
     */
    public static int getZoomFactorRes(int zoomFactor) {
        int res;
        switch (zoomFactor) {
            case 1:
                res = R.fraction.lb_focus_zoom_factor_small;
                break;
            case 2:
                res = R.fraction.lb_focus_zoom_factor_medium;
                break;
            case 3:
                res = R.fraction.lb_focus_zoom_factor_large;
                break;
            case 4:
                res = R.fraction.lb_focus_zoom_factor_xsmall;
                break;
            default:
                res = 0;
                break;
        }

        return res;
    }

    /**
     * Handles updating a view's focus-based properties: scale, shadow level, and "dim" overlay
     * color/intensity.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static class FocusAnimator implements TimeAnimator.TimeListener {
        private final View view;
        private final int duration;
        private final TimeAnimator timeAnimator = new TimeAnimator();
        private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        private ShadowOverlayContainer shadowContainer;
        private final ColorOverlayDimmer overlayDimmer;
        /**
         * This is the extra scale at full focus: a scale of 1.1 gives 0.1, so focus level 0.5
         * yields a scale of 1.05.
         */
        private final float scaleRange;
        private float focusLevel = 0f;
        private float startLevel;
        private float levelDelta;

        /**
         * Constructs a focus animator for the given view.
         */
        FocusAnimator(View view, float scale, boolean useDimmer, int duration) {
            this.view = view;
            this.duration = duration;
            scaleRange = scale - 1f;
            // Prefers a shadow wrapper as the first child, then the view itself when it is such a
            // wrapper; otherwise shadowContainer stays null and setFocusLevel uses the helper
            // calls meant for unwrapped views.
            if (view instanceof ViewGroup) {
                View wrapper = ((ViewGroup) view).getChildAt(0);
                if (wrapper instanceof ShadowOverlayContainer) {
                    shadowContainer = (ShadowOverlayContainer) wrapper;
                } else if (view instanceof ShadowOverlayContainer) {
                    shadowContainer = (ShadowOverlayContainer) view;
                }
            } else {
                shadowContainer = null;
            }
            timeAnimator.setTimeListener(this);
            overlayDimmer = useDimmer ? ColorOverlayDimmer.createDefault(
                    view.getContext()) : null;
        }

        /**
         * Animates view to focused (select = true) or unfocused (select = false).
         */
        public void animateFocus(boolean select, boolean immediate) {
            // Stopping first leaves a running transition at its current level, which becomes the
            // start of the new one, so reversing midway starts from where the view is. When the
            // view is already at the target, nothing starts.
            endAnimation();
            final float end = select ? 1f : 0f;
            if (immediate) {
                setFocusLevel(end);
            } else if (focusLevel != end) {
                startLevel = focusLevel;
                levelDelta = end - startLevel;
                timeAnimator.start();
            }
        }

        void setFocusLevel(float level) {
            focusLevel = level;
            float scale = 1f + scaleRange * focusLevel;
            view.setScaleX(scale);
            view.setScaleY(scale);
            if (shadowContainer != null) {
                shadowContainer.setShadowFocusLevel(level);
            } else {
                ShadowOverlayHelper.setNoneWrapperShadowFocusLevel(view, level);
            }
            if (overlayDimmer != null) {
                overlayDimmer.setActiveLevel(level);
                int overlayColor = overlayDimmer.getPaint().getColor();
                if (shadowContainer != null) {
                    shadowContainer.setOverlayColor(overlayColor);
                } else {
                    ShadowOverlayHelper.setNoneWrapperOverlayColor(view, overlayColor);
                }

            }
        }

        void endAnimation() {
            timeAnimator.end();
        }

        @Override
        public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
            final float fraction;
            // The last tick clamps to exactly 1 and ends the animator, so the level lands on the
            // target.
            if (totalTime >= duration) {
                fraction = 1f;
                timeAnimator.end();
            } else {
                // For example, 75 ms into a 150 ms run gives 0.5, and the accelerate-decelerate
                // curve also maps 0.5 to 0.5, so a run from 0 to 1 sets level 0.5.
                fraction = (float) (totalTime / (double) duration);
            }
            float ratio = interpolator != null
                    ? interpolator.getInterpolation(fraction) : fraction;
            setFocusLevel(startLevel + ratio * levelDelta);
        }

    }
}
