/*
 * Drives the payment API singleton from a bare host activity under Robolectric. Each step fires a
 * request, takes the activity that request started with startNext, and then polls with waitFor
 * until the expected screen or finish state appears. The first test shows that a checkout made
 * before log-in is refused with the not-logged-in code. It then logs in with an access token and
 * runs a checkout through the success screen's done button to a RESULT_OK result. The second test
 * recreates the checkout activity while its success screen is up, and checks that the result
 * message still names the transaction captured before recreation.
 */
package com.fenvevo.merchant.reader.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity;
import com.fenvevo.txresult.R;
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData;
import com.fenvevo.txresult.success.TransactionSuccessFragment;
import java.math.BigDecimal;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The SumUp entry points the app calls: log-in, then a checkout that ends on the result screens. */
@RunWith(RobolectricTestRunner.class)
public class SumUpCheckoutTest {

    /**
     * Fails the test when LinkedApp.await returns false for the condition; the test thread blocks
     * while the condition is polled.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        assertTrue(welvorix.sboxapp.LinkedApp.await(done, 5000));
    }

    /**
     * getNextStartedActivity removes the intent from the caller's queue, so successive calls see
     * started activities in launch order. If nothing was started, next is null and the call throws
     * instead of asserting. setup runs the activity through create, start and resume with that
     * intent.
     */
    private static <T extends Activity> T startNext(Activity caller, Class<T> type) {
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Returns the first fragment of the support manager, or null when none is added; null is never
     * an instance of any type, so waits that test the type keep polling.
     */
    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().getFragments().isEmpty()
                ? null : activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void loginThenCheckoutShowsSuccessScreenAndReturnsResult() throws Exception {
        // A bare FragmentActivity is enough as caller, because the activities the API starts are
        // read back from its shadow.
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // Before any log-in, checkout still launches the page activity, which answers with an
        // error result instead of charging.
        SumUpAPI.INSTANCE.checkout(caller, SumUpPayment.builder().total(new BigDecimal("5.00"))
                .currency(SumUpPayment.Currency.EUR).build(), 992);
        CardReaderPaymentAPIDrivenPageActivity refused = startNext(caller, CardReaderPaymentAPIDrivenPageActivity.class);
        // The default 0 is returned only when EXTRA_RESULT_CODE is absent, so a missing code fails
        // this assertion.
        assertEquals(SumUpAPI.RESULT_ERROR_NOT_LOGGED_IN,
                shadowOf(refused).getResultIntent().getIntExtra(SumUpAPI.EXTRA_RESULT_CODE, 0));

        SumUpAPI.INSTANCE.openLoginActivity(caller, SumUpLogin.builder("affiliate").accessToken("token-1").build(), 991);
        // The log-in activity finishes on its own with the access token; no UI is clicked before
        // waiting for it.
        LoginActivity login = startNext(caller, LoginActivity.class);
        waitFor(login::isFinishing);
        assertEquals(SumUpAPI.RESULT_SUCCESSFUL, shadowOf(login).getResultIntent().getIntExtra(SumUpAPI.EXTRA_RESULT_CODE, 0));
        assertTrue(SumUpAPI.INSTANCE.isLoggedIn());

        // A 12.50 total with a 1.00 tip, on the log-in state kept by the singleton from the
        // previous steps.
        SumUpAPI.INSTANCE.checkout(caller, SumUpPayment.builder().total(new BigDecimal("12.50")).tip(new BigDecimal("1.00"))
                .currency(SumUpPayment.Currency.EUR).build(), 992);
        CardReaderPaymentAPIDrivenPageActivity checkout = startNext(caller, CardReaderPaymentAPIDrivenPageActivity.class);
        // Both checks are needed: clicking the done button goes through requireView, which throws
        // while the fragment has no view.
        waitFor(() -> shown(checkout) instanceof TransactionSuccessFragment && shown(checkout).getView() != null);
        // The activity stays open on the success screen, and its result is delivered only after
        // done is pressed.
        assertFalse(checkout.isFinishing());
        shown(checkout).requireView().findViewById(R.id.btn_done).performClick();
        waitFor(checkout::isFinishing);
        Intent result = shadowOf(checkout).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        assertEquals(SumUpAPI.RESULT_SUCCESSFUL, result.getIntExtra(SumUpAPI.EXTRA_RESULT_CODE, 0));
        assertTrue(result.getStringExtra(SumUpAPI.EXTRA_MESSAGE).startsWith("Transaction successful"));
    }

    @Test
    public void recreatedCheckoutChargesOnceAndItsResultScreenStillEnds() throws Exception {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SumUpAPI.INSTANCE.openLoginActivity(caller, SumUpLogin.builder("affiliate").accessToken("token-1").build(), 991);
        LoginActivity login = startNext(caller, LoginActivity.class);
        waitFor(login::isFinishing);
        SumUpAPI.INSTANCE.checkout(caller, SumUpPayment.builder().total(new BigDecimal("7.00"))
                .currency(SumUpPayment.Currency.EUR).build(), 992);
        // The ActivityController is kept, not just the activity, so recreate can be called;
        // checkout.get() is re-read after it because recreation replaces the instance.
        ActivityController<CardReaderPaymentAPIDrivenPageActivity> checkout = Robolectric.buildActivity(
                CardReaderPaymentAPIDrivenPageActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        waitFor(() -> shown(checkout.get()) instanceof TransactionSuccessFragment && shown(checkout.get()).getView() != null);
        // The transaction code is taken from the fragment's "screen_data" argument before
        // recreation, for comparison with the final message.
        TransactionSuccessScreenData charged = shown(checkout.get()).requireArguments().getParcelable("screen_data");

        checkout.recreate();
        // After recreate, the wait needs a success fragment with a view again on the new instance
        // before its done button can be clicked.
        waitFor(() -> shown(checkout.get()) instanceof TransactionSuccessFragment && shown(checkout.get()).getView() != null);
        shown(checkout.get()).requireView().findViewById(R.id.btn_done).performClick();
        waitFor(checkout.get()::isFinishing);
        // The full message format is "Transaction successful: " followed by the code, so equality
        // ties the result to the transaction shown before recreation.
        assertEquals("Transaction successful: " + charged.getTransactionMetaData().getTransactionCode(),
                shadowOf(checkout.get()).getResultIntent().getStringExtra(SumUpAPI.EXTRA_MESSAGE));
    }
}
