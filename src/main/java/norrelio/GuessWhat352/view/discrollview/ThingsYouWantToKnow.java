/*
 * Layout that animates one text view and its own background from a ratio between 0 and 1. The
 * text's inflated translation shrinks linearly to zero, and in the upper half of the range the
 * text and background colors crossfade into each other's starting color. State captured in
 * onFinishInflate is what onResetDiscrollve writes back. Calling either callback before inflation
 * would hit an unset text view.
 */
package norrelio.GuessWhat352.view.discrollview;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import norrelio.GuessWhat352.R;

public class ThingsYouWantToKnow extends LinearLayout implements Discrollvable
{
    private static final String TAG = ThingsYouWantToKnow.class.getSimpleName();

    private TextView thingsYouWantToKnowText;

    private float mGreenView1TranslationY;
    private int mTextColor;

    /**
     * Initialized after the superclass constructor has run, which is what makes resources
     * reachable at this point.
     */
    private int mBackgroundColor = getResources().getColor(R.color.things_you_want_to_know_background);

    /**
     * One evaluator is kept and reused for every color step, rather than made per call.
     */
    private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();

    public ThingsYouWantToKnow(final Context context)
    {
        super(context);
    }

    public ThingsYouWantToKnow(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ThingsYouWantToKnow(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        thingsYouWantToKnowText = (TextView) findViewById(R.id.thingsYouWantToKnowText);
        // Kept as the reference offset for both the slide and the reset.
        mGreenView1TranslationY = thingsYouWantToKnowText.getTranslationY();

        mTextColor = getResources().getColor(R.color.white);
    }

    @Override
    public void onResetDiscrollve()
    {
        thingsYouWantToKnowText.setTranslationY(mGreenView1TranslationY);
        thingsYouWantToKnowText.setTextColor(mTextColor);
        setBackgroundColor(mBackgroundColor);
    }

    @Override
    public void onDiscrollve(final float ratio)
    {
        // Ratio 0.25 leaves three quarters of the starting offset.
        thingsYouWantToKnowText.setTranslationY(mGreenView1TranslationY * (1 - ratio));

        // Below 0.5 the colors are not written, so they keep whatever was last applied. Above it,
        // (ratio - 0.5) / 0.5 rescales the half; ratio 0.9 gives 0.8, nearly finished swapping.
        if (ratio >= .5f)
        {
            final float rratio = (ratio - .5f) / (1f - .5f);
            thingsYouWantToKnowText.setTextColor((Integer) mArgbEvaluator.evaluate(rratio, mTextColor, mBackgroundColor));
            setBackgroundColor((Integer) mArgbEvaluator.evaluate(rratio, mBackgroundColor, mTextColor));
        }
    }
}
