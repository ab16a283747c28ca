package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Stand-in for leanback v17's ShadowOverlayHelper: builds ShadowOverlayContainers and applies the
 * focus shadow and overlay colour to views that are not wrapped.
 */
public final class ShadowOverlayHelper {
    private static final float FOCUSED_Z_DP = 8f;

    final boolean needsOverlay;
    final boolean needsShadow;
    final int roundedCornerRadius;

    private ShadowOverlayHelper(Builder builder) {
        // The flags are kept as given on every API level, while leanback's builder turns shadow
        // and rounded corners off where the platform cannot show them.
        needsOverlay = builder.needsOverlay;
        needsShadow = builder.needsShadow;
        // The default options give a radius of 0, so the container clips nothing, while leanback
        // then takes its rounded-corner radius from its own dimension resources.
        roundedCornerRadius = builder.needsRoundedCorner ? builder.options.roundedCornerRadius : 0;
    }

    public static boolean supportsShadow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public ShadowOverlayContainer createShadowOverlayContainer(Context context) {
        return new ShadowOverlayContainer(context, this);
    }

    public static void setNoneWrapperShadowFocusLevel(View view, float level) {
        view.setZ(level * FOCUSED_Z_DP * view.getResources().getDisplayMetrics().density);
    }

    public static void setNoneWrapperOverlayColor(View view, int color) {
        Drawable foreground = view.getForeground();
        if (foreground instanceof ColorDrawable) {
            ((ColorDrawable) foreground).setColor(color);
        } else {
            view.setForeground(new ColorDrawable(color));
        }
    }

    public static final class Options {
        public static final Options DEFAULT = new Options();
        private int roundedCornerRadius;

        public Options roundedCornerRadius(int radius) {
            roundedCornerRadius = radius;
            return this;
        }
    }

    public static final class Builder {
        private boolean needsOverlay;
        private boolean needsShadow;
        private boolean needsRoundedCorner;
        private Options options = Options.DEFAULT;

        public Builder needsOverlay(boolean needsOverlay) {
            this.needsOverlay = needsOverlay;
            return this;
        }

        public Builder needsShadow(boolean needsShadow) {
            this.needsShadow = needsShadow;
            return this;
        }

        public Builder needsRoundedCorner(boolean needsRoundedCorner) {
            this.needsRoundedCorner = needsRoundedCorner;
            return this;
        }

        /** Shadows here are always Z shadows. */
        public Builder preferZOrder(boolean preferZOrder) {
            return this;
        }

        /** The wrapped view's own foreground is always kept. */
        public Builder keepForegroundDrawable(boolean keep) {
            return this;
        }

        public Builder options(Options options) {
            this.options = options;
            return this;
        }

        public ShadowOverlayHelper build(Context context) {
            return new ShadowOverlayHelper(this);
        }
    }
}
