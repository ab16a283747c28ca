package android.support.v17.leanback.graphics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stand-in for leanback v17's ColorOverlayDimmer: a black overlay whose alpha goes from the dimmed
 * level (not focused) to none (fully active).
 */
public final class ColorOverlayDimmer {
    private static final float DIMMED_LEVEL = 0.4f;
    private final Paint paint = new Paint();

    private ColorOverlayDimmer() {
        paint.setColor(Color.BLACK);
        setActiveLevel(0f);
    }

    public static ColorOverlayDimmer createDefault(Context context) {
        // Ignores the context; leanback reads dim levels from the theme.
        return new ColorOverlayDimmer();
    }

    public void setActiveLevel(float level) {
        paint.setAlpha((int) (255 * DIMMED_LEVEL * (1f - level)));
    }

    public Paint getPaint() {
        return paint;
    }
}
