package welvorix.sboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.mpos.Mpos;
import io.mpos.core.common.obfuscated.PaymentTransactionProvider;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.transactionprovider.DefaultTransactionProvider;
import io.mpos.transactionprovider.TransactionProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.mpos.PaymentBackend;

/** Card payments through io.mpos, against the backend and Miura stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

    static final String MERCHANT = "1a2b3c4d-0001";
    static final String SECRET = "Secret4Test";

    private PaymentBackend backend;

    @Before
    public void setUp() throws Exception {
        // The SDK's init provider, which the system creates at the app's start.
        Robolectric.setupContentProvider(io.mpos.CoreInitProvider.class);
        backend = new PaymentBackend();
        System.setProperty("mpos.backend.url", backend.getUrl());
        backend.addMerchant(MERCHANT, SECRET);
    }

    @After
    public void tearDown() {
        backend.close();
        System.clearProperty("mpos.backend.url");
    }

    @Test
    public void providerFollowsTheMerchantsFeatureToggles() throws Exception {
        String newMerchant = "1a2b3c4d-0002";
        backend.addMerchant(newMerchant, "Secret2", "MOBILE_SDK_PAYMENT_FEATURE");
        TransactionProvider provider = Mpos.createTransactionProvider(RuntimeEnvironment.getApplication(),
                ProviderMode.TEST, MERCHANT, SECRET);
        assertTrue(provider instanceof DefaultTransactionProvider);
        // The toggles of a merchant are fetched on its first provider and choose from then on.
        long end = System.currentTimeMillis() + 5000;
        do {
            provider = Mpos.createTransactionProvider(RuntimeEnvironment.getApplication(), ProviderMode.TEST, newMerchant, "Secret2");
        } while (!(provider instanceof PaymentTransactionProvider) && System.currentTimeMillis() < end);
        assertTrue(String.valueOf(provider), provider instanceof PaymentTransactionProvider);
        assertTrue(Mpos.createTransactionProvider(RuntimeEnvironment.getApplication(), ProviderMode.TEST, MERCHANT, SECRET)
                instanceof DefaultTransactionProvider);
    }
}
