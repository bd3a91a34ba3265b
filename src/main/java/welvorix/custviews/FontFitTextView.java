/*
 * Sizes a monospace TextView's text so that the current text fits the view's width minus its
 * horizontal padding. Measuring, width changes and text changes each recompute the size by
 * bisecting between 2 and 100 pixels on a private Paint copy, unless auto refit is switched off.
 */
package welvorix.custviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class FontFitTextView extends TextView
{
    private boolean autoRefit = true;
    /**
     * Scratch paint, reloaded from the view's paint before each fit, so that trial sizes never
     * change the paint the view draws with.
     */
    private Paint paint;

    public FontFitTextView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        initialize();
    }

    private void initialize()
    {
        this.paint = new Paint();
        this.paint.set(this.getPaint());
        this.setTypeface(Typeface.MONOSPACE);
    }

    private void refitText(String text, int textWidth)
    {
        // A width of zero or less, as before layout, or a disabled refit leaves the current size
        // unchanged.
        if (textWidth > 0 && this.autoRefit)
        {
            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
            float trySize = 100.0F;
            // Invariant: trySize is a size already too wide and low is the largest size taken to
            // fit. For example, the first trial is 51; if that is too wide, the next is 26.5.
            float low = 2.0F;

            this.paint.reset();
            this.paint.set(this.getPaint());

            // Bisect the text size until the text just fits the available width.
            while (trySize - low > 0.5F)
            {
                float bisect = (trySize + low) / 2.0F;
                this.paint.setTextSize(bisect);
                if (this.paint.measureText(text) >= (float) availableWidth)
                {
                    trySize = bisect;
                }
                else
                {
                    low = bisect;
                }
            }

            // Unit 0 is pixels, so low is applied as a raw pixel size and not in sp.
            this.setTextSize(0, low);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // The fit uses the width the parent offers and runs before the superclass measures, so
        // that measurement sees the new text size.
        this.refitText(this.getText().toString(), parentWidth);
        this.setMeasuredDimension(parentWidth, this.getMeasuredHeight());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        // A change of height alone skips refitting, because the fit depends only on width.
        if (width != oldWidth)
        {
            this.refitText(this.getText().toString(), width);
        }
    }

    protected void onTextChanged(final CharSequence text, int start, int before, int after)
    {
        // The view's current width is used, so text set before the first layout, when the width is
        // still 0, is not fitted until onMeasure or onSizeChanged runs.
        this.refitText(text.toString(), this.getWidth());
    }

    public void setAutoRefit(boolean autoRefit)
    {
        this.autoRefit = autoRefit;
    }
}
