package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * Stand-in for leanback v17's ShadowOverlayContainer: wraps one view, raises it (a Z shadow) with
 * the focus level, clips it to rounded corners and draws an overlay colour over it.
 */
public class ShadowOverlayContainer extends FrameLayout {
    private final ShadowOverlayHelper helper;
    private final ColorDrawable overlay = new ColorDrawable(0);

    ShadowOverlayContainer(Context context, ShadowOverlayHelper helper) {
        super(context);
        this.helper = helper;
        if (helper.roundedCornerRadius > 0) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                            ShadowOverlayContainer.this.helper.roundedCornerRadius);
                }
            });
            setClipToOutline(true);
        }
        if (helper.needsOverlay) {
            setForeground(overlay);
        }
    }

    /**
     * Each call here adds one more child, while leanback's container holds a single wrapped view
     * and throws IllegalStateException when wrap is called again.
     */
    public void wrap(View view) {
        addView(view);
    }

    public void setShadowFocusLevel(float level) {
        if (helper.needsShadow) {
            ShadowOverlayHelper.setNoneWrapperShadowFocusLevel(this, level);
        }
    }

    public void setOverlayColor(int color) {
        overlay.setColor(color);
    }
}
