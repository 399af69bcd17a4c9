/*
 * Layout whose text slides toward zero offset while its text and background colors swap as a
 * progress ratio runs from 0 to 1. onFinishInflate captures the text view and its starting state.
 * onDiscrollve derives the visuals from the ratio, and onResetDiscrollve puts back the captured
 * state. Both callbacks use the captured text view, so inflation must finish before either is
 * called.
 */
package norrelio.GuessWhat352.view.discrollview;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import norrelio.GuessWhat352.R;

public class DoYouKnow extends LinearLayout implements Discrollvable
{
    private static final String TAG = DoYouKnow.class.getSimpleName();

    private TextView doYouKnowText;

    private float mGreenView1TranslationY;
    private int mTextColor;

    /**
     * Field initializers run after the superclass constructor, so getResources already works here.
     */
    private int mBackgroundColor = getResources().getColor(R.color.do_you_know_background);

    private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();

    public DoYouKnow(final Context context)
    {
        super(context);
    }

    public DoYouKnow(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DoYouKnow(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        doYouKnowText = (TextView) findViewById(R.id.doYouKnowText);
        // Read once as the start value that onDiscrollve scales down and onResetDiscrollve
        // restores.
        mGreenView1TranslationY = doYouKnowText.getTranslationY();

        mTextColor = getResources().getColor(R.color.white);
    }

    @Override
    public void onResetDiscrollve()
    {
        doYouKnowText.setTranslationY(mGreenView1TranslationY);
        doYouKnowText.setTextColor(mTextColor);
        setBackgroundColor(mBackgroundColor);
    }

    @Override
    public void onDiscrollve(final float ratio)
    {
        // Linear in ratio: at 0 the captured offset is kept, and at 1 it reaches 0.
        doYouKnowText.setTranslationY(mGreenView1TranslationY * (1 - ratio));

        // Colors change only in the second half; below 0.5 they stay as last set. For example,
        // ratio 0.75 gives rratio 0.5, so both colors sit halfway through the swap.
        if (ratio >= .5f)
        {
            final float rratio = (ratio - .5f) / (1f - .5f);
            doYouKnowText.setTextColor((Integer) mArgbEvaluator.evaluate(rratio, mTextColor, mBackgroundColor));
            setBackgroundColor((Integer) mArgbEvaluator.evaluate(rratio, mBackgroundColor, mTextColor));
        }
    }
}
