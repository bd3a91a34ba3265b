/*
 * Gets the transaction result API from the SDK state singleton and builds its failed screen. It
 * hosts the screen in a bare activity, clicks the dismiss button, and checks that exactly one
 * dismissal event reached the callback registered for that activity.
 */
package com.fenvevo.txresult;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import com.fenvevo.merchant.reader.api.SumUpState;
import com.fenvevo.txresult.api.TransactionResultFragment;
import com.fenvevo.txresult.api.TxResultApi;
import com.fenvevo.txresult.api.TxResultScreenEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The failed screen as the checkout opens it through the SDK's TxResultApi (the stand-in reader never declines). */
@RunWith(RobolectricTestRunner.class)
public class TxResultScreensTest {

    @Test
    public void failedScreenFromTheResultApiReportsItsDismissal() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TxResultApi api = SumUpState.INSTANCE.getTxResultApi$mpos_core();
        List<TxResultScreenEvent> events = new ArrayList<>();
        // The callback is registered with the host activity as its owner; every event it receives
        // is appended to the list.
        api.registerEventCallback(host, events::add);

        TransactionResultFragment screen = api.createTransactionFailedScreen();
        // commitNow attaches the fragment synchronously, so requireView on the next line already
        // has a view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        screen.requireView().findViewById(R.id.btn_dismiss).performClick();
        // Polls at most 100 times: each pass runs queued main-looper tasks and sleeps 10 ms, so
        // the wait is about one second. It stops as soon as any event arrives.
        for (int i = 0; i < 100 && events.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // List equality requires exactly one event, the dismissed singleton; a duplicate or a
        // different event fails.
        assertEquals(List.of(TxResultScreenEvent.TxFailedScreenDismissedEvent.INSTANCE), events);
    }
}
