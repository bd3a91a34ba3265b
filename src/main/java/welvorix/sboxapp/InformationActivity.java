/*
 * Shows a web page, named by a string resource, in a transparent WebView whose own zooming is
 * switched off, and lets a pinch change the page's text zoom instead. Touches on the WebView are
 * passed to a ScaleGestureDetector. Its listener multiplies the scale factors it receives and
 * applies their product to the text zoom once the product moves more than ten percent either way,
 * then starts accumulating again.
 */
package welvorix.sboxapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class InformationActivity extends Activity
{
    /**
     * Created in onCreate before the touch listener is attached, so every touch finds it set.
     */
    private ScaleGestureDetector scaleDetector;

    private void scaleText(float scale)
    {
        WebView webView = findViewById(R.id.cust_info_param_witdh);
        WebSettings ws = webView.getSettings();
        int textZoom = ws.getTextZoom();
        // The current text zoom percent is multiplied by scale and truncated. For example, 100 at
        // 1.15 becomes 115 and 100 at 0.85 becomes 85, so repeated steps compound.
        ws.setTextZoom((int) (textZoom * scale));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        scaleDetector = new ScaleGestureDetector(this, new PinchZoomListener());

        WebView webView = findViewById(R.id.cust_info_param_witdh);
        WebSettings ws = webView.getSettings();
        ws.setBuiltInZoomControls(false);
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(false);
        // With built-in zoom off, a pinch changes the page only through the detector's text-zoom
        // steps.
        ws.setSupportZoom(false);

        // The all-zero ARGB value is fully transparent, so the activity's own background shows
        // behind the page.
        webView.setBackgroundColor(0x00000000);
        webView.loadUrl(getString(R.string.infoUrl));
        webView.setOnTouchListener(touchListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_information, menu);
        return super.onCreateOptionsMenu(menu);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            scaleDetector.onTouchEvent(event);
            // Returning false leaves the event to the WebView's normal handling, while the
            // detector only observes it.
            return false;
        }
    };

    private class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        /**
         * Product of the scale factors since the last applied step. It is reset to 1 at the start
         * of each gesture and after each step.
         */
        float currentScale = 1.0F;

        @Override public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            currentScale = 1.0F;
            return true;
        }

        @Override public boolean onScale(ScaleGestureDetector detector)
        {
            // Factors multiply. For example, 1.05 followed by 1.06 gives about 1.113, which passes
            // 1.1 and is applied.
            currentScale *= detector.getScaleFactor();

            boolean consumed = false;
            // A product between 0.9 and 1.1 is not applied and keeps accumulating, and false is
            // returned to the detector.
            if (currentScale < 0.9F) {
                scaleText(currentScale);
                currentScale = 1.0F;
                consumed = true;
            }
            else if (currentScale > 1.1F)
            {
                scaleText(currentScale);
                currentScale = 1.0F;
                consumed = true;
            }
            return consumed;
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings_info)
        {
            // The info settings item is consumed with no further action, and any other item goes
            // to the superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
