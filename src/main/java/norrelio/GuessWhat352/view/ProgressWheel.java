/*
 * Draws a three-quarter ring whose start angle is taken from the uptime clock, so the arc turns
 * once per second. Each draw posts the next redraw about 16 ms later for as long as the view is
 * shown. The paint and bounds objects are built once and reused on every draw.
 */
package norrelio.GuessWhat352.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** A busy indicator: an arc that spins while the view is shown. */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 6 dp, converted to pixels with the screen density.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setColor(0xffffc107);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bounds are inset by half the stroke because a stroke is centred on its path; without
        // the inset, the outer half of the arc would be clipped at the padding edge.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // Worked example: an uptime of 12250 ms gives 250 × 360 / 1000 = 90 degrees.
        float angle = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
        canvas.drawArc(bounds, angle, 270, false, paint);
        // Once the view is hidden, no further redraw is posted, so the spinning stops.
        if (isShown()) {
            postInvalidateDelayed(16);
        }
    }
}
