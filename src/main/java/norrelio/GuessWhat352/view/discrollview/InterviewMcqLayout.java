/*
 * Frame layout that moves an image and a question view through two phases as a progress ratio
 * rises from 0 to 1. In the first phase, up to 0.65, only the image moves up. In the second phase
 * the image stays at its highest point while the question's alpha and scale grow from 0 to 1. Both
 * children are found in onFinishInflate, which must precede any onDiscrollve call.
 */
package norrelio.GuessWhat352.view.discrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import norrelio.GuessWhat352.R;

public class InterviewMcqLayout extends FrameLayout implements Discrollvable
{
    @SuppressWarnings("unused")
    private static final String TAG = InterviewMcqLayout.class.getSimpleName();

    private View interviewMcqImage;
    private float mRedView1TranslationY;

    private View interviewMcqQuestion;

    public InterviewMcqLayout(final Context context)
    {
        super(context);
    }

    public InterviewMcqLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public InterviewMcqLayout(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        interviewMcqImage = findViewById(R.id.interviewMcqImage);
        mRedView1TranslationY = interviewMcqImage.getTranslationY();

        interviewMcqQuestion = findViewById(R.id.interviewMcqQuestion);
    }

    @Override
    public void onResetDiscrollve()
    {
    }

    @Override
    public void onDiscrollve(final float ratio)
    {
        if (ratio <= .65f)
        {
            // Offset grows linearly to minus two thirds of the height at 0.65; with height 600,
            // ratio 0.13 yields -80. A height of 0 before layout means no offset.
            interviewMcqImage.setTranslationY(interviewMcqImage.getHeight() / 1.5f * -1 * (ratio / .65f));
        }
        else
        {
            // Restarts the count for the second phase: ratio 0.65 maps to 0 and ratio 1 maps to 1.
            float rratio = (ratio - .65f) / (1f - .65f);

            // Keep the ratio at most 1 so alpha and scale don't overshoot.
            rratio = Math.min(rratio, 1);

            // Holding the final offset here keeps the image in place even if the first branch
            // never ran at exactly 0.65.
            interviewMcqImage.setTranslationY(interviewMcqImage.getHeight() / 1.5f * -1);
            // For example, ratio 0.755 gives rratio 0.3, so the question shows at 30% opacity and
            // 30% size.
            interviewMcqQuestion.setAlpha(1f * rratio);
            interviewMcqQuestion.setScaleX(1f * rratio);
            interviewMcqQuestion.setScaleY(1f * rratio);
        }
    }
}
