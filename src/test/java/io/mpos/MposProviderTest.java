/*
 * Exercises the SDK's public calls in TEST and MOCK modes, plus its update and provisioning
 * workflows. setUp sends uncaught exceptions from any thread into a list, starts the SDK's content
 * provider, and points the SDK at a local payment backend holding one merchant and one reader.
 * tearDown closes the reader and backend, clears the shared provider, restores the logger and
 * exception handler, and fails the test if anything was collected. Asynchronous results arrive
 * through listeners, are stored in synchronized lists or atomic references, and are polled with
 * await. The mock configuration is global, so tests that change its gateway behavior set it back
 * to DEFAULT.
 */
package io.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.logging.LogEvent;
import app.logging.LogLevel;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accounts.listeners.LoginListener;
import io.mpos.accounts.listeners.PasswordResetRequestListener;
import io.mpos.core.common.obfuscated.AccessoryUpdateWorkflow;
import io.mpos.core.common.obfuscated.CardProcessingContext;
import io.mpos.core.common.obfuscated.MockAccessoryProvisioningProvider;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon;
import io.mpos.core.common.obfuscated.UpdateWorkflowCreator;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Logger;
import io.mpos.mock.Breakpoints;
import io.mpos.mock.DefaultMockConfiguration;
import io.mpos.mock.DefaultMockDelay;
import io.mpos.mock.MockConfiguration;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.DccInformation;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.shared.accessories.DefaultAccessoryUpdateRequirement;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.events.AccessoryConnectionStateChangedEvent;
import io.mpos.shared.events.BusProvider;
import io.mpos.shared.mock.MockPaymentAccessory;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDccOptionsDTO;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.workflows.accessory.ConfigurationItem;
import io.mpos.shared.transactionprovider.DefaultTransactionProvider;
import io.mpos.transactionprovider.ReadCardProcessListener;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessDetails;
import io.mpos.transactionprovider.TransactionProcessDetailsState;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.parameters.TransactionParameters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import kotlinx.serialization.json.Json;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.miura.MiuraReader;
import welvorix.sboxapp.LinkedApp;
import standin.mpos.PaymentBackend;

/** The io.mpos SDK's public calls beside the app's card payment, against the backend and Miura stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MposProviderTest {

    /**
     * The merchant id and secret are registered with the backend in setUp and passed in every
     * provider's options; the login test expects the backend to return them.
     */
    private static final String MERCHANT = "1a2b3c4d-0009";
    private static final String SECRET = "Secret4Provider";
    /**
     * Registered with the backend in setUp, and expected as the serial number of the reader that
     * connects.
     */
    private static final String READER_SERIAL = "1234560123";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the default handler can be called from any thread at the same time.
     */
    private final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
    /**
     * The logger in place at construction, restored in tearDown because one test replaces it.
     */
    private final Logger logger = Logger.getLogger();
    /**
     * The original default handler, saved before setUp replaces it so tearDown can put it back.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private PaymentBackend backend;
    private MiuraReader reader;

    @Before
    public void setUp() throws Exception {
        // Installed first, so failures on threads started by anything later in the test are
        // collected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // Creates CoreInitProvider and runs its onCreate, as the app's startup would.
        Robolectric.setupContentProvider(CoreInitProvider.class);
        backend = new PaymentBackend();
        // Set before any provider is created, so TEST-mode requests reach the local backend, as
        // the whitelist assertions check.
        System.setProperty("mpos.backend.url", backend.getUrl());
        backend.addMerchant(MERCHANT, SECRET);
        backend.addReader(MERCHANT, READER_SERIAL);
    }

    @After
    public void tearDown() {
        // Only tests that call pairMiura set reader.
        if (reader != null) {
            reader.close();
        }
        // Clearing here is what lets sharedProviderIsCreatedOnceThenSetAndCleared start with no
        // shared provider.
        Mpos.clearSharedProvider();
        Logger.setLogger(logger);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        backend.close();
        // "mpos.backend.url" stays on this machine: the SDK's background requests may still run.
        assertTrue(String.valueOf(uncaught), uncaught.isEmpty());
    }

    /**
     * Returns the outcome instead of asserting, so each caller can attach its own failure message.
     */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        return LinkedApp.await(condition, 20000);
    }

    private static io.mpos.provider.ProviderOptions options(ProviderMode mode) {
        // Every TransactionAction is allowed; the mode varies by test, while the merchant id and
        // secret stay fixed.
        return Mpos.getProviderOptionsFactory().createProviderOptions(mode, MERCHANT, SECRET, EnumSet.allOf(TransactionAction.class));
    }

    /** The Miura reader paired over Bluetooth, answering on its socket. */
    private AccessoryParameters pairMiura() throws Exception {
        // Stored so tearDown closes it. The parameters carry only the family and Bluetooth
        // transport, not the address given to pairMiura.
        reader = LinkedApp.pairMiura("20:13:01:02:09:09");
        return new AccessoryParameters.Builder(AccessoryFamily.MIURA_MPI).bluetooth().build();
    }

    @Test
    public void providerForTestModeConnectsTheReaderAndChecksItAgainstTheBackend() throws Exception {
        Provider provider = Mpos.createProvider(context, options(ProviderMode.TEST));
        assertEquals(ProviderMode.TEST, provider.getProviderMode());
        AtomicReference<Accessory> connected = new AtomicReference<>();
        AtomicReference<AccessoryUpdateRequirement> requirement = new AtomicReference<>();
        // An AssertionError thrown from a callback lands in uncaught if it reaches the default
        // handler, which fails tearDown.
        provider.addAccessoryConnectionStateListener(new AccessoryConnectionStateListener() {
            public void onAccessoryConnectSuccess(Accessory accessory) { connected.set(accessory); }
            public void onAccessoryConnectFailure(MposError error) { throw new AssertionError(error); }
            public void onAccessoryCancelConnectSuccess(Accessory accessory) { }
            public void onAccessoryCancelConnectFailure(Accessory accessory, MposError error) { }
            public void onAccessoryDisconnectSuccess(Accessory accessory) { }
            public void onAccessoryDisconnectFailure(Accessory accessory, MposError error) { }
        });
        provider.addAccessoryUpdateListener(new AccessoryUpdateListener() {
            public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement r) { requirement.set(r); }
            public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) { throw new AssertionError(error); }
            public void onAccessoryUpdateSuccess(Accessory accessory) { }
            public void onAccessoryUpdateFailure(Accessory accessory, MposError error) { }
        });

        // Connecting is asynchronous; its outcome and the update check arrive through the two
        // listeners.
        provider.connectToAccessory(pairMiura());

        assertTrue("connected", await(() -> connected.get() != null));
        assertEquals(READER_SERIAL, connected.get().getAccessoryDetails().getSerialNumber());
        assertTrue("update checked", await(() -> requirement.get() != null));
        // the backend names no update status for the reader, so the reader counts as needing an update
        assertEquals(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED, requirement.get().getUpdateRequirementStatus());
        assertTrue(provider.getAccessories().contains(connected.get()));
        // Shows that connecting in TEST mode queried the backend's reader whitelist.
        assertTrue(backend.getRequests().stream().anyMatch(r -> r.path.endsWith("/readers/whitelist")));
        provider.disconnectFromAccessory(connected.get());
        // Disconnecting is also asynchronous, so the test polls until the accessory list is empty.
        assertTrue("disconnected", await(() -> provider.getAccessories().isEmpty()));
    }

    @Test
    public void sharedProviderIsCreatedOnceThenSetAndCleared() {
        // Relies on tearDown of any earlier test having cleared the shared provider.
        assertNull(Mpos.getSharedProvider());
        Provider shared = Mpos.getOrCreateSharedProvider(context, options(ProviderMode.TEST));
        assertSame(shared, Mpos.getSharedProvider());
        // a second call returns the shared one, whatever its options
        assertSame(shared, Mpos.getOrCreateSharedProvider(context, options(ProviderMode.LIVE)));
        // createProvider leaves the shared provider alone; only setSharedProvider replaces it.
        Provider other = Mpos.createProvider(context, options(ProviderMode.TEST));
        Mpos.setSharedProvider(other);
        assertSame(other, Mpos.getSharedProvider());
        Mpos.clearSharedProvider();
        assertNull(Mpos.getSharedProvider());
    }

    @Test
    public void updateCheckRunnerConnectsTheReaderChecksItAndLetsItGo() throws Exception {
        List<String> log = Collections.synchronizedList(new ArrayList<>());
        // An INFO-level logger that keeps each message. The later checks compare exact strings,
        // including the trailing space of the UPDATING_ACCESSORY message.
        Logger.setLogger(new Logger(LogLevel.INFO) {
            @Override
            public void consume(LogEvent event) {
                log.add(event.getMessage());
            }
        });
        // createUpdateCheckRunner takes no context, so the static field is set before the runner
        // is created.
        Mpos.context = context;
        AccessoryParameters miura = pairMiura();

        io.mpos.shared.updatecheck.PeriodicalUpdateRunner runner =
                Mpos.createUpdateCheckRunner(List.of(miura), ProviderMode.TEST, MERCHANT, SECRET, 0, 0);
        runner.start();

        // Waits for the disconnect message; the other two messages are then checked once, with no
        // further wait.
        assertTrue(String.valueOf(log), await(() -> log.contains("PeriodicalUpdateRunner disconnected reader")));
        assertTrue(log.contains("Update status for: MIURA_MPI was changed to UPDATING_ACCESSORY "));
        assertTrue(log.contains("Finished executing update check on: MIURA_MPI"));
        assertTrue(backend.getRequests().stream().anyMatch(r -> r.path.endsWith("/readers/whitelist")));
        // Stopped at the end so the periodic runner does no more work after the test.
        runner.stop();
    }

    @Test
    public void loginAndPasswordResetAreAnsweredByTheBackend() throws Exception {
        // The user is known under application "app-1" and belongs to MERCHANT, so a successful
        // login returns that merchant's id and secret.
        backend.addUser("app-1", "driver@taxi.example", "pw-1", MERCHANT);
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        LoginListener login = new LoginListener() {
            public void onLoginSuccessful(String username, String merchantIdentifier, String merchantSecretKey) {
                results.add(username + " " + merchantIdentifier + " " + merchantSecretKey);
            }
            public void onLoginFailure(String username, MposError error) {
                results.add(username + " failed " + error.getErrorType());
            }
        };
        Mpos.loginWithApplication(context, ProviderMode.TEST, "app-1", "driver@taxi.example", "pw-1", login);
        assertTrue(await(() -> results.size() == 1));
        // A successful login reports the username, then the merchant identifier, then the secret
        // key, in that order.
        assertEquals("driver@taxi.example " + MERCHANT + " " + SECRET, results.get(0));
        // A wrong password goes to the failure callback; only the prefix is checked, so any error
        // type passes.
        Mpos.loginWithApplication(context, ProviderMode.TEST, "app-1", "driver@taxi.example", "wrong", login);
        assertTrue(await(() -> results.size() == 2));
        assertTrue(results.get(1), results.get(1).startsWith("driver@taxi.example failed"));

        PasswordResetRequestListener reset = new PasswordResetRequestListener() {
            public void onPasswordResetRequestSuccessful(String username) { results.add("reset " + username); }
            public void onPasswordResetRequestFailure(String username, MposError error) { results.add("no reset " + username); }
        };
        // The two reset requests may complete in either order, so the checks use contains after
        // waiting for four results in total.
        Mpos.requestPasswordResetForApplication(context, ProviderMode.TEST, "app-1", "driver@taxi.example", reset);
        Mpos.requestPasswordResetForApplication(context, ProviderMode.TEST, "app-1", "nobody@taxi.example", reset);
        assertTrue(await(() -> results.size() == 4));
        assertTrue(results.contains("reset driver@taxi.example"));
        assertTrue(results.contains("no reset nobody@taxi.example"));
        // The backend records a reset only for the user it knows; the unknown address fails and is
        // not listed.
        assertEquals(List.of("driver@taxi.example"), backend.getPasswordResets());
    }

    @Test
    public void mockModeAnswersLookupsFromTheMockConfiguration() throws Exception {
        Provider provider = Mpos.createProvider(context, options(ProviderMode.MOCK));
        List<Object> results = Collections.synchronizedList(new ArrayList<>());
        provider.addTransactionLookupWithTransactionIdentifierListener(new TransactionLookupWithTransactionIdentifierListener() {
            public void onTransactionLookupWithTransactionIdentifierFailure(String id, MposError error) { results.add(error.getErrorType()); }
            public void onTransactionLookupWithTransactionIdentifierSuccess(String id, Transaction transaction) { results.add(transaction); }
        });
        // In MOCK mode, a lookup of an unknown identifier is answered as an approved transaction
        // with both receipts.
        provider.lookupTransactionWithTransactionIdentifier("tx-1");
        assertTrue(await(() -> results.size() == 1));
        Transaction transaction = (Transaction) results.get(0);
        assertEquals("tx-1", transaction.getIdentifier());
        assertEquals(io.mpos.transactions.TransactionStatus.APPROVED, transaction.getStatus());
        assertTrue(transaction.getCustomerReceipt() != null && transaction.getMerchantReceipt() != null);

        ((DefaultMockConfiguration) MposExtended.getMockConfiguration()).setGatewayBehavior(MockConfiguration.GatewayBehavior.ERROR_DURING_LOOKUP);
        // With ERROR_DURING_LOOKUP set, the same kind of lookup now fails with SERVER_ERROR.
        provider.lookupTransactionWithTransactionIdentifier("tx-2");
        assertTrue(await(() -> results.size() == 2));
        assertEquals(io.mpos.errors.ErrorType.SERVER_ERROR, results.get(1));
        // None of these mock-mode calls reached the local backend.
        assertTrue("no backend in mock mode", backend.getRequests().isEmpty());
        ((DefaultMockConfiguration) MposExtended.getMockConfiguration()).setGatewayBehavior(MockConfiguration.GatewayBehavior.DEFAULT);
    }

    /** A charge of 5.00 EUR on the mock accessory in mock mode, through Mpos's public calls; the transaction it ends with. */
    private Transaction mockCharge(TransactionProcessDetailsState outcome) throws Exception {
        // Only onCompleted writes either reference. result is set before details, and both writes
        // are volatile, so once the await sees details it also sees result.
        AtomicReference<TransactionProcessDetails> details = new AtomicReference<>();
        AtomicReference<Transaction> result = new AtomicReference<>();
        // Each call creates a new MOCK transaction provider and charges 5.00 EUR on a mock
        // accessory; the other listener callbacks do nothing.
        Mpos.createTransactionProvider(context, ProviderMode.MOCK, MERCHANT, SECRET).startTransaction(
                new TransactionParameters.Builder().charge(new java.math.BigDecimal("5.00"), io.mpos.transactions.Currency.EUR).subject("Fahrt 9").build(),
                new AccessoryParameters.Builder(AccessoryFamily.MOCK).mocked().build(), new TransactionProcessWithRegistrationListener() {
            public void onCompleted(TransactionProcess process, Transaction transaction, TransactionProcessDetails processDetails) {
                result.set(transaction);
                details.set(processDetails);
            }
            public void onRegistered(TransactionProcess process, Transaction transaction) { }
            public void onStatusChanged(TransactionProcess process, Transaction transaction, TransactionProcessDetails processDetails) { }
            public void onApplicationSelectionRequired(TransactionProcess process, Transaction transaction, List<ApplicationInformation> applications) { }
            public void onCheckingSavingsSelectionRequired(TransactionProcess process, Transaction transaction) { }
            public void onCustomerSignatureRequired(TransactionProcess process, Transaction transaction) { }
            public void onCustomerVerificationRequired(TransactionProcess process, Transaction transaction) { }
            public void onDccSelectionRequired(TransactionProcess process, Transaction transaction, DccInformation dccInformation) { }
            public void onLanguageSelectionRequired(TransactionProcess process, Transaction transaction, List<Locale> locales) { }
        });
        assertTrue("completed", await(() -> details.get() != null));
        // The process error is the failure message, so a wrong final state shows why the charge
        // ended as it did.
        assertEquals(String.valueOf(details.get().getError()), outcome, details.get().getState());
        assertTrue("no backend in mock mode", backend.getRequests().isEmpty());
        return result.get();
    }

    @Test
    public void mockModeCardReadLetsTheAccessoryGoWhenItEnds() throws Exception {
        // The cast reaches the process tracker and accessory module, which the check below
        // inspects.
        DefaultTransactionProvider transactionProvider = (DefaultTransactionProvider) Mpos.createTransactionProvider(context, ProviderMode.MOCK, MERCHANT, SECRET);
        // The empty listener compiles only because the interface declares no abstract methods; no
        // card-read outcome is checked.
        transactionProvider.readCard(new AccessoryParameters.Builder(AccessoryFamily.MOCK).mocked().build(), new ReadCardProcessListener() { });
        // The check passes only once the process has ended and no accessory is still connected; a
        // failure prints the accessories left over.
        assertTrue(String.valueOf(transactionProvider.getAccessoryModule().getConnectedAccessories()), await(() ->
                !transactionProvider.getProcessTracker().isOngoing() && transactionProvider.getAccessoryModule().getConnectedAccessories().isEmpty()));
    }

    @Test
    public void dccOptionsWithAnEmptySchemeListDecodeToAnEmptySet() {
        // Decodes with the generated serializer; an empty JSON array for supportedSchemes must
        // give an empty set, not null.
        BackendDccOptionsDTO options = Json.Default.decodeFromString(
                BackendDccOptionsDTO.Companion.serializer(), "{\"supportedSchemes\":[]}");
        assertTrue(options.getSupportedSchemes().isEmpty());
    }

    @Test
    public void mockModeRegistersAndApprovesAChargeOnTheMockAccessory() throws Exception {
        // With the DEFAULT gateway behavior, the charge ends with the process state APPROVED.
        Transaction transaction = mockCharge(TransactionProcessDetailsState.APPROVED);
        assertEquals(TransactionStatus.APPROVED, transaction.getStatus());
        assertTrue(transaction.getIdentifier() != null && transaction.getCustomerReceipt() != null);
    }

    @Test
    public void mockConfigurationThatDeclinesFailsTheCharge() throws Exception {
        // The configuration is global, so finally puts back DEFAULT even when an assertion fails.
        DefaultMockConfiguration configuration = (DefaultMockConfiguration) MposExtended.getMockConfiguration();
        configuration.setGatewayBehavior(MockConfiguration.GatewayBehavior.DECLINE);
        try {
            // A declining gateway yields the process state FAILED and the transaction status
            // DECLINED.
            assertEquals(TransactionStatus.DECLINED, mockCharge(TransactionProcessDetailsState.FAILED).getStatus());
        } finally {
            configuration.setGatewayBehavior(MockConfiguration.GatewayBehavior.DEFAULT);
        }
    }

    /**
     * A firmware update of the connected mock accessory, whose whitelist entry names no required files. The service
     * notes each firmware request ("firmware") and the report it is sent, and answers the request with the given files
     * (null: not at all).
     */
    private AccessoryUpdateWorkflow firmwareUpdate(List<WhitelistAccessoryRequirement> firmware, List<Object> seen) {
        // Zero delays, so the mock accessory answers without waiting.
        DelayConfig noDelay = new DelayConfig(0, 0);
        // The override makes the workflow treat the accessory as connected.
        MockPaymentAccessory accessory = new MockPaymentAccessory(new DefaultMockConfiguration(), null, new DefaultMockDelay(noDelay, new Breakpoints()), noDelay) {
            @Override
            public AccessoryConnectionState getConnectionState() { return AccessoryConnectionState.CONNECTED; }
        };
        // Marks a required firmware update, so the workflow asks for firmware requirements.
        accessory.setUpdateRequirement(new DefaultAccessoryUpdateRequirement(AccessoryUpdateRequirementStatus.UPDATE_AVAILABLE_AND_REQUIRED, EnumSet.of(AccessoryUpdateRequirementComponent.FIRMWARE)));
        accessory.setWhitelistAccessory(new WhitelistAccessory());
        // The service subclass records what it receives. submitUpdateState always fails with
        // SERVER_ERROR, so only the content of the report is examined.
        MockAccessoryProvisioningProvider service = new MockAccessoryProvisioningProvider(null, Mpos.createProvider(context, options(ProviderMode.MOCK)), null, null) {
            @Override
            public void requestFirmwareRequirements(PaymentAccessory a, GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> listener) {
                seen.add("firmware");
                // With null firmware the listener is never called, so the workflow keeps waiting
                // on the request.
                if (firmware != null) listener.onOperationSuccess(a, firmware);
            }
            @Override
            public void submitUpdateState(AbstractPaymentAccessory a, CardProcessingContext report, GenericOperationSuccessFailureListener<Void, Void> listener) {
                seen.add(report);
                listener.onOperationFailure(null, new DefaultMposError(ErrorType.SERVER_ERROR));
            }
        };
        return UpdateWorkflowCreator.newUpdateWorkflow(service, null, null, accessory, null, null, null, new PaymentTextDisplayerHelperCommon());
    }

    @Test
    public void firmwareUpdateReportsTheFirmwareItInstalled() throws Exception {
        List<Object> seen = Collections.synchronizedList(new ArrayList<>());
        // One requirement (name "os-v2-1", version "2-1", hash "ab12") and no update listener.
        firmwareUpdate(List.of(new WhitelistAccessoryRequirement("os-v2-1", "2-1", "ab12", null)), seen).startUpdate(null);
        // Two entries mean the firmware request and then the submitted report, in that order.
        assertTrue(await(() -> seen.size() == 2));
        ConfigurationItem installed = ((CardProcessingContext) seen.get(1)).getOnlineProcessor().getItems()[0];
        // The report's first configuration item joins name, version and hash: "os-v2-1" + " " +
        // "2-1" + " " + "ab12" gives "os-v2-1 2-1 ab12".
        assertEquals("os-v2-1 2-1 ab12", installed.getName() + " " + installed.getVersion() + " " + installed.getHash());
    }

    @Test
    public void updateFailedByADisconnectDoesNotStartAgainOnReconnect() throws Exception {
        List<Object> seen = Collections.synchronizedList(new ArrayList<>());
        // The firmware request is never answered, so the update stays pending until it is aborted.
        AccessoryUpdateWorkflow update = firmwareUpdate(null, seen);
        update.startUpdate(new AccessoryUpdateListener() {
            public void onAccessoryCheckUpdateSuccess(Accessory accessory, AccessoryUpdateRequirement r) { }
            public void onAccessoryCheckUpdateFailure(Accessory accessory, MposError error) { }
            public void onAccessoryUpdateSuccess(Accessory accessory) { }
            public void onAccessoryUpdateFailure(Accessory accessory, MposError error) { seen.add(error.getErrorType()); }
        });
        // One entry means the firmware request was made and nothing else has happened yet.
        assertTrue(await(() -> seen.size() == 1));
        // Aborting reports ACCESSORY_ERROR through onAccessoryUpdateFailure.
        update.abortAsResultOfAccessoryDisconnect();
        // A CONNECTED event with no accessory, posted on the shared bus. A restarted update would
        // record a second "firmware" entry.
        BusProvider.getInstance().post(new AccessoryConnectionStateChangedEvent(null, AccessoryConnectionState.CONNECTED));
        // The check runs without waiting, so it relies on the failure callback having arrived
        // during the abort and the post.
        assertEquals(List.of("firmware", ErrorType.ACCESSORY_ERROR), seen);
    }
}
