/*
 * A CircularImageView subclass that adds no behaviour. Each constructor forwards to the matching
 * parent constructor, so the picture is still clipped to the centred circle.
 */
package norrelio.GuessWhat352.view.imageview;

import android.content.Context;
import android.util.AttributeSet;

import norrelio.GuessWhat352.view.CircularImageView;

/** An ImageView that shows its picture in a circle. */
public class CustomImageView extends CircularImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
