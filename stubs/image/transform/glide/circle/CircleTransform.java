package image.transform.glide.circle;

import android.content.Context;

/**
 * Stand-in for a Glide 3 circle transformation of unknown origin under a second name: the same
 * transformation as image.glide.transform.shape.CircleTransform.
 */
public class CircleTransform extends image.glide.transform.shape.CircleTransform {

    public CircleTransform(Context context) {
        super(context);
    }
}
