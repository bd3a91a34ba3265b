/*
 * Drives SignatureActivity under Robolectric. It opens with a SignatureAmount extra, draws one
 * stroke on the pad with synthetic touch events and presses confirm twice, accepting the hand-back
 * dialog in between. The result intent must appear only after the second press and must hold JPEG
 * bytes.
 */
package welvorix.sboxapp.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import welvorix.sboxapp.R;

/** The customer signs, hands back, the driver confirms: the JPEG comes back as the result. */
@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {

    @Test
    public void signatureIsReturnedOnlyAfterTheDriverStep() {
        Intent intent = new Intent().putExtra("SignatureAmount", "12,50 EUR");
        SignatureActivity activity = Robolectric.buildActivity(SignatureActivity.class, intent).setup().get();
        assertEquals("12,50 EUR", ((TextView) activity.findViewById(R.id.signAmountText)).getText().toString());
        View confirm = activity.findViewById(R.id.confirm_button);
        // Confirm stays disabled while nothing has been drawn.
        assertFalse(confirm.isEnabled());

        View pad = activity.findViewById(R.id.signature_pad);
        // All events share down time t. The stroke starts at (10,10), makes ten moves 20 ms apart
        // of 15 px right and 9 px down each, and ends at (160,100) at t+300.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 10 + 15 * i, 10 + 9 * i, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 160, 100, 0));
        // Runs the work posted by the pad so that the confirm button's state is updated before the
        // check.
        ShadowLooper.idleMainLooper();
        assertTrue(confirm.isEnabled());

        confirm.performClick();
        // The first confirm, the customer's, sets no result; it opens the hand-back dialog.
        assertNull(shadowOf(activity).getResultIntent());
        AlertDialog handBack = (AlertDialog) ShadowDialog.getLatestDialog();
        handBack.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The second confirm follows the accepted dialog; it sets the result and finishes the
        // activity.
        confirm.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        byte[] jpeg = shadowOf(activity).getResultIntent().getByteArrayExtra("SignatureBitmap");
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertTrue(activity.isFinishing());
    }
}
