/*
 * A FrameLayout that implements Discrollvable with both callbacks left empty, so calling them
 * changes nothing in this container. Its three constructors only hand their arguments on to
 * FrameLayout.
 */
package norrelio.GuessWhat352.view.discrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A Main section container; it has no scroll animation. */
public class PlayQuizLayout extends FrameLayout implements Discrollvable
{
    public PlayQuizLayout(final Context context)
    {
        super(context);
    }

    public PlayQuizLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PlayQuizLayout(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onResetDiscrollve()
    {
    }

    /**
     * The ratio is ignored.
     */
    @Override
    public void onDiscrollve(final float ratio)
    {
    }
}
