/*
 * Turns caller requests into running processes for payments, card reads, printing, barcode scans
 * and configuration sync. Most entry points validate their arguments, check the shared
 * ProcessTracker and the accessory update tracker for conflicting work, then build a process
 * through a factory or a constructor, start it and return it. The injected constructor builds the
 * object graph itself: one ProcessTracker shared by the transaction module, accessory module,
 * process factory, offline module and printing feature, plus a text-to-speech chain wrapped around
 * the accessory module. Both constructors replace the provider held in MposHelper, so the most
 * recently built instance's provider is the shared one.
 */
package io.mpos.shared.transactionprovider;

import io.mpos.accessories.components.barcode.StartScanParameters;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.core.common.obfuscated.PrintingBoundary;
import io.mpos.core.common.obfuscated.PrintingBoundaryFactory;
import io.mpos.core.common.obfuscated.PrintingFeatureImpl;
import io.mpos.core.common.obfuscated.ReadCardProcess;
import io.mpos.core.common.obfuscated.SynchronizeConfigurationProcess;
import io.mpos.core.common.obfuscated.ReceiptType;
import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;
import io.mpos.core.common.obfuscated.BarcodeScanProcessImpl;
import io.mpos.core.common.obfuscated.TransactionProcessFactory;
import io.mpos.core.common.obfuscated.OfflineModuleImpl;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon;
import io.mpos.core.common.obfuscated.CachedAccessibilityLocalization;
import io.mpos.core.common.obfuscated.AccessibilityLocalizationAssetLoader;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.platform.LocalizationToolbox;
import io.mpos.platform.MainScopeProvider;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.MposHelper;
import io.mpos.shared.TransactionPlugin;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.ParameterValidator;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.provider.di.ProviderScope;
import io.mpos.transactionprovider.AccessibilityModule;
import io.mpos.transactionprovider.AccessoryModule;
import io.mpos.transactionprovider.BarcodeScanProcess;
import io.mpos.transactionprovider.BarcodeScanProcessListener;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.BasicTransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.CardProcess;
import io.mpos.transactionprovider.DefaultAccessibilityModule;
import io.mpos.transactionprovider.DefaultTransactionModule;
import io.mpos.transactionprovider.PrintingProcess;
import io.mpos.transactionprovider.PrintingProcessListener;
import io.mpos.transactionprovider.ReadCardProcessListener;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionModule;
import io.mpos.transactionprovider.TransactionProcess;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactionprovider.accessibility.RnibPinPadUpdatesHandler;
import io.mpos.transactionprovider.accessibility.RnibSpeaker;
import io.mpos.transactionprovider.accessibility.RnibTextToSpeechDisabler;
import io.mpos.transactionprovider.accessibility.RnibTextToSpeechManager;
import io.mpos.transactionprovider.accessibility.RnibTextToSpeechStateHolder;
import io.mpos.transactionprovider.accessibility.RnibTransactionStateUpdatesHandler;
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener;
import io.mpos.transactionprovider.offline.OfflineModule;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;
import io.mpos.transactions.receipts.PrintLayout;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Within one component of ProviderScope, the injector hands out a single instance. Each
 * construction still resets the shared provider in MposHelper.
 */
@ProviderScope
public class DefaultTransactionProvider implements TransactionProvider {

    private static final String TAG = "TransactionProvider";

    private final DelayConfig delayConfig;
    private final TransactionPlugin transactionPlugin;
    /**
     * Consulted before transactions and card reads, so work is refused while a periodical update
     * runs for the same accessory parameters.
     */
    private final AccessoryUpdateTracker accessoryUpdateTrackerPlugin;
    private Profiler mProfiler;
    private DefaultAccessoryModule mAccessoryModule;
    /**
     * Set only by the injected constructor. It stays null when the other constructor is used,
     * which is why setLocale checks it.
     */
    private CachedAccessibilityLocalization mAccessibilityLocalization;
    /**
     * Also set only by the injected constructor, so getAccessibilityModule returns null for an
     * instance built with the first constructor.
     */
    private DefaultAccessibilityModule mAccessibilityModule;
    private DefaultTransactionModule mTransactionModule;
    private DefaultProvider mProvider;
    private OfflineModuleImpl mOfflineModule;
    /**
     * Single tracker shared with the modules and the processes they create. The busy checks below
     * read its state.
     */
    private ProcessTracker mProcessTracker;
    /**
     * Creates a new PrintingBoundary for every print request, bound to that request's listener.
     */
    private PrintingBoundaryFactory mPrintingBoundaryProvider;
    private TransactionProcessFactory mTransactionProcessFactory;

    /**
     * Takes every collaborator ready-made instead of building it. No localization or accessibility
     * module is created here.
     */
    public DefaultTransactionProvider(Provider provider,
                                      Profiler profiler,
                                      ProcessTracker processTracker,
                                      DefaultTransactionModule defaultTransactionModule,
                                      DefaultAccessoryModule accessoryModule,
                                      TransactionProcessFactory transactionProcessFactory,
                                      OfflineModuleImpl offlineModule,
                                      DelayConfig delayConfig,
                                      TransactionPlugin transactionPlugin,
                                      AccessoryUpdateTracker accessoryUpdateTrackerPlugin,
                                      PrintingBoundaryFactory printingBoundaryFactory) {
        this.delayConfig = delayConfig;
        this.transactionPlugin = transactionPlugin;
        this.accessoryUpdateTrackerPlugin = accessoryUpdateTrackerPlugin;

        // The previous shared provider is cleared before this one is installed, so the MposHelper
        // slot never holds both.
        MposHelper.clearSharedProvider();

        // The cast throws ClassCastException if the given Provider is not a DefaultProvider.
        mProvider = (DefaultProvider) provider;
        MposHelper.setSharedProvider(mProvider);

        mProfiler = profiler;
        mProfiler.setTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

        mProcessTracker = processTracker;

        mTransactionModule = defaultTransactionModule;

        mAccessoryModule = accessoryModule;

        mTransactionProcessFactory = transactionProcessFactory;

        mOfflineModule = offlineModule;

        mPrintingBoundaryProvider = printingBoundaryFactory;

        // Weak references let the plugin reach this tracker and accessory module without keeping
        // them alive once this provider is dropped.
        transactionPlugin.transactionTrackers.add(new WeakReference<ProcessTracker>(mProcessTracker));
        transactionPlugin.transactionAccessoryModules.add(new WeakReference<AccessoryModule>(mAccessoryModule));
    }

    /**
     * Builds the collaborators in dependency order. Each object receives only objects created on
     * earlier lines, so reordering these steps would pass null fields.
     */
    @Inject
    public DefaultTransactionProvider(DefaultProvider provider,
                                      DelayConfig delayConfig,
                                      Profiler profiler,
                                      TransactionPlugin transactionPlugin,
                                      AccessoryUpdateTracker accessoryUpdateTrackerPlugin,
                                      MainScopeProvider mainScopeProvider) {
        this.delayConfig = delayConfig;
        this.transactionPlugin = transactionPlugin;
        this.accessoryUpdateTrackerPlugin = accessoryUpdateTrackerPlugin;

        MposHelper.clearSharedProvider();

        mProvider = provider;
        MposHelper.setSharedProvider(mProvider);

        mProfiler = profiler;
        mProfiler.setTriggerSource(Profiler.TriggerSource.TRANSACTION_PROVIDER);

        // Created first because the modules, factory, offline module and printing feature all take
        // this same instance.
        mProcessTracker = new ProcessTracker();
        transactionPlugin.transactionTrackers.add(new WeakReference<ProcessTracker>(mProcessTracker));

        mTransactionModule = new DefaultTransactionModule(mProvider, mProcessTracker);

        mAccessoryModule = new DefaultAccessoryModule(mProvider, mProcessTracker);
        transactionPlugin.transactionAccessoryModules.add(new WeakReference<AccessoryModule>(mAccessoryModule));

        // Starts with the provider's locale at construction time. setLocale later pushes changes
        // into this cache.
        CachedAccessibilityLocalization localization = new CachedAccessibilityLocalization(provider.getLocale(),
                new AccessibilityLocalizationAssetLoader(AssetsHandler.getInstance()));
        mAccessibilityLocalization = localization;
        // The state holder, speaker and disabler are single instances shared by both handlers and
        // the manager, so all of them see the same text-to-speech state.
        RnibTextToSpeechStateHolder stateHolder = new RnibTextToSpeechStateHolder();
        RnibSpeaker speaker = new RnibSpeaker(mProvider.getPlatformToolkit(), localization);
        RnibTextToSpeechDisabler disabler = new RnibTextToSpeechDisabler();
        RnibTransactionStateUpdatesHandler transactionHandler = new RnibTransactionStateUpdatesHandler(speaker, disabler, stateHolder);
        RnibPinPadUpdatesHandler pinPadHandler = new RnibPinPadUpdatesHandler(speaker, stateHolder);
        mAccessibilityModule = new DefaultAccessibilityModule(new RnibTextToSpeechManager(mAccessoryModule,
                stateHolder,
                speaker,
                transactionHandler,
                pinPadHandler,
                disabler));

        // Needs the accessory and accessibility modules built above, and receives this provider
        // itself as a collaborator.
        mTransactionProcessFactory = new TransactionProcessFactory(mProvider,
                new TransactionLocalRegistrationService(),
                mAccessoryModule,
                mAccessibilityModule,
                mProcessTracker,
                this,
                delayConfig,
                mProfiler);
        // Reuses the factory from the previous step, so it must be built after it.
        mOfflineModule = new OfflineModuleImpl(mProvider, mProcessTracker, mTransactionProcessFactory, mProfiler);

        // Printing work is bound to the main scope obtained from mainScopeProvider.
        mPrintingBoundaryProvider = new PrintingFeatureImpl(mProvider, mProcessTracker, mProfiler, mainScopeProvider.getMainScope());
    }

    @Override
    public AccessibilityModule getAccessibilityModule() {
        return mAccessibilityModule;
    }

    @Override
    public PrintingProcess printCustomerReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener printingListener) {
        // Card receipt details stay visible because hideCardReceiptInfo is passed as false.
        return printReceiptForTransaction(ReceiptType.CUSTOMER, transactionIdentifier, accessoryParameters, printingListener, false);
    }

    @Override
    public PrintingProcess printCustomerReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener printingListener, boolean hideCardReceiptInfo) {
        return printReceiptForTransaction(ReceiptType.CUSTOMER, transactionIdentifier, accessoryParameters, printingListener, hideCardReceiptInfo);
    }

    @Override
    public PrintingProcess printMerchantReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener printingListener) {
        return printReceiptForTransaction(ReceiptType.MERCHANT, transactionIdentifier, accessoryParameters, printingListener, false);
    }

    @Override
    public PrintingProcess printMerchantReceiptForTransaction(String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener printingListener, boolean hideCardReceiptInfo) {
        return printReceiptForTransaction(ReceiptType.MERCHANT, transactionIdentifier, accessoryParameters, printingListener, hideCardReceiptInfo);
    }

    @Override
    public void setMerchantCredentials(ProviderMode providerMode, String merchantIdentifier, String merchantSecretKey) {
        // Credentials cannot change while the tracker reports any ongoing process; the caller gets
        // TRANSACTION_BUSY instead.
        if (mProcessTracker.isOngoing()) {
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A process is ongoing. " +
                    "Cannot change credentials when a process is ongoing");
        }

        // The new options allow every TransactionAction, because EnumSet.allOf includes each
        // constant of the enum.
        ProviderOptions providerOptions = MposHelper.getProviderOptionsFactory()
                .createProviderOptions(providerMode, merchantIdentifier, merchantSecretKey, EnumSet.allOf(TransactionAction.class));
        mProvider.setProviderOptions(providerOptions);
    }

    @Override
    public void setMerchantCredentials(String merchantIdentifier, String merchantSecretKey) {
        // Keeps the provider's current mode and replaces only the identifier and secret.
        setMerchantCredentials(mProvider.getProviderMode(), merchantIdentifier, merchantSecretKey);
    }

    @Override
    public TransactionProcess startTransaction(TransactionParameters params,
                                               AccessoryParameters accessoryParams,
                                               TransactionProcessWithRegistrationListener listener) {
        // Delegates with null process parameters. The null is not validated because the
        // four-argument overload leaves processParams out of its null check.
        return startTransaction(params, accessoryParams, null, listener);
    }

    @Override
    public TransactionProcess startTransaction(TransactionParameters params,
                                               AccessoryParameters accessoryParams,
                                               TransactionProcessParameters processParams,
                                               TransactionProcessWithRegistrationListener listener) {
        // Names are paired with values by position, so both lists must keep the same order.
        ParameterValidator.checkNull(Arrays.asList(new Object[]{params, accessoryParams, listener}),
                Arrays.asList(new String[]{"transactionParameters", "accessoryParameters", "listener"}));

        // Only the periodical update check runs here. The card and non-card busy checks used by
        // the session overload are not called.
        assertPeriodicalUpdateProcessNotOngoing(accessoryParams);

        // The process is started before it is returned, so the caller gets an already-running
        // process.
        StartableTransactionProcess transactionProcess = mTransactionProcessFactory.createTransactionProcess(params, accessoryParams, processParams, listener);
        transactionProcess.start();

        return transactionProcess;
    }

    @Override
    public TransactionProcess startTransaction(TransactionParameters params,
                                               AccountParameters accountDetails,
                                               BasicTransactionProcessWithRegistrationListener listener) {
        ParameterValidator.checkNull(
                Arrays.asList(new Object[]{params, accountDetails, listener}),
                Arrays.asList(new String[]{"transactionParameters", "accountParameters", "listener"})
        );
        // No accessory is involved, so no update or busy check is made before the account
        // transaction starts.
        StartableTransactionProcess transactionProcess = mTransactionProcessFactory.createAccountTransactionProcess(params, accountDetails, listener);
        transactionProcess.start();
        return transactionProcess;
    }

    @Override
    public TransactionProcess startTransaction(String tag,
                                               AccessoryParameters accessoryParams,
                                               TransactionProcessListener listener) {
        return startTransaction(tag, accessoryParams, null, listener);
    }

    @Override
    public TransactionProcess startTransaction(String tag,
                                               AccessoryParameters accessoryParams,
                                               TransactionProcessParameters processParams,
                                               TransactionProcessListener listener) {
        ParameterValidator.checkNull(Arrays.asList(new Object[]{tag, accessoryParams, listener}),
                Arrays.asList(new String[]{"sessionIdentifier", "accessoryParameters", "listener"}));

        assertPeriodicalUpdateProcessNotOngoing(accessoryParams);
        // A session transaction is refused if an accessory update, a card process or a non-card
        // process is ongoing. These checks run in that order, so the first conflict found decides
        // the message.
        assertCardProcessNotOngoing();
        assertNonCardProcessNotOngoing();
        StartableTransactionProcess transactionProcess = mTransactionProcessFactory.createSessionTransactionProcess(
                tag,
                accessoryParams,
                processParams,
                listener
        );
        transactionProcess.start();

        return transactionProcess;
    }

    @Override
    public TransactionProcess startTransaction(
            final String transactionIdentifier,
            final AccountParameters accessoryParams,
            final BasicTransactionProcessWithRegistrationListener listener
    ) {
        ParameterValidator.checkNull(
                Arrays.asList(new Object[]{transactionIdentifier, accessoryParams, listener}),
                Arrays.asList(new String[]{"sessionIdentifier", "accountParameters", "listener"})
        );
        // The factory takes the account parameters before the identifier, the reverse of this
        // method's parameter order. Here the AccountParameters argument is named accessoryParams.
        StartableTransactionProcess transactionProcess = mTransactionProcessFactory.createSessionAccountTransactionProcess(
                accessoryParams,
                transactionIdentifier,
                listener
        );
        transactionProcess.start();
        return transactionProcess;
    }

    /**
     * Validation runs in this order: a non-empty identifier, then non-null accessory parameters,
     * then their family. The family check dereferences accessoryParameters, so it must come after
     * that null check. The listener is not checked.
     */
    private PrintingProcess printReceiptForTransaction(ReceiptType receiptType, String transactionIdentifier, AccessoryParameters accessoryParameters, PrintingProcessListener printingListener, boolean hideCardReceiptInfo) {
        ParameterValidator.checkNullOrEmpty(Arrays.asList(new String[]{transactionIdentifier}),
                Arrays.asList(new String[]{"transactionIdentifier"}));
        ParameterValidator.checkNull(Arrays.asList(new Object[]{accessoryParameters}),
                Arrays.asList(new String[]{"accessoryParameters"}));
        ParameterValidator.checkNull(Arrays.asList(new Object[]{accessoryParameters.getAccessoryFamily()}),
                Arrays.asList(new String[]{"accessoryFamily"}));

        // The boundary itself is returned as the PrintingProcess, so the caller holds the same
        // object that carries out the print.
        PrintingBoundary printingBoundary = mPrintingBoundaryProvider.create(printingListener);
        printingBoundary.sendTransaction(accessoryParameters, transactionIdentifier, receiptType, hideCardReceiptInfo);
        return printingBoundary;
    }

    @Override
    public TransactionProcess amendTransaction(TransactionParameters transactionParameters, BasicTransactionProcessListener listener) {
        ParameterValidator.checkNull(
                Arrays.asList(new Object[]{transactionParameters, listener}),
                Arrays.asList(new String[]{"transactionParameters", "listener"})
        );
        // No accessory parameters are involved, so no update or busy check is made before the
        // amend process starts.
        StartableTransactionProcess transactionProcess = mTransactionProcessFactory.createAmendTransactionProcess(transactionParameters, listener);
        transactionProcess.start();

        return transactionProcess;
    }

    /**
     * Public so other code can reuse it. Inside this class, readCard and the session transaction
     * start call it.
     */
    public void assertCardProcessNotOngoing() {
        if (mProcessTracker.isCardProcessOngoing()) {
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A process is already ongoing!");
        }
    }

    /**
     * Public so other code can reuse it. Inside this class, it is called only when starting a
     * session transaction.
     */
    public void assertNonCardProcessNotOngoing() {
        if (mProcessTracker.isNonCardProcessOngoing()) {
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A non card process is already ongoing!");
        }
    }

    /**
     * The update tracker is queried per accessory parameters, so an update on one accessory does
     * not block work on another.
     */
    public void assertPeriodicalUpdateProcessNotOngoing(AccessoryParameters accessoryParams) {
        if (accessoryUpdateTrackerPlugin.isUpdateOngoing(accessoryParams)) {
            throw new MposRuntimeException(ErrorType.TRANSACTION_BUSY, "A periodical update process already ongoing!");
        }
    }

    @Override
    public PrintingProcess customPrint(PrintLayout printLayout, AccessoryParameters accessoryParameters, PrintingProcessListener printingListener) {
        // Only the accessory parameters and their family are validated. The layout and listener
        // pass through unchecked.
        ParameterValidator.checkNull(Collections.singletonList(accessoryParameters),
            Collections.singletonList("accessoryParameters"));
        ParameterValidator.checkNull(Collections.singletonList(accessoryParameters.getAccessoryFamily()),
            Collections.singletonList("accessoryFamily"));

        PrintingBoundary printingBoundary = mPrintingBoundaryProvider.create(printingListener);
        printingBoundary.sendPrintLayout(accessoryParameters, printLayout);
        return printingBoundary;
    }

    @Override
    public AccessoryModule getAccessoryModule() {
        return mAccessoryModule;
    }

    @Override
    public LocalizationToolbox getLocalizationToolbox() {
        return mProvider.getLocalizationToolbox();
    }

    @Override
    public String getMerchantIdentifier() {
        return mProvider.getProviderOptions().getMerchantIdentifier();
    }

    @Override
    public OfflineModule getOfflineModule() {
        return mOfflineModule;
    }

    public ProcessTracker getProcessTracker() {
        return mProcessTracker;
    }

    public Provider getProvider() {
        return mProvider;
    }

    @Override
    public TransactionModule getTransactionModule() {
        return mTransactionModule;
    }

    /**
     * Resets the provider, then the accessory module, then clears the tracker's ongoing-process
     * state.
     */
    public void hardReset() {
        mProvider.hardReset();
        mAccessoryModule.hardReset();
        mProcessTracker.reset();
    }

    @Override
    public CardProcess readCard(AccessoryParameters accessoryParameters, ReadCardProcessListener listener) {

        // The family check dereferences accessoryParameters, so it must follow the null check on
        // the line above.
        ParameterValidator.checkNull(Arrays.asList(new Object[]{accessoryParameters}), Arrays.asList(new String[]{"accessoryParameters"}));
        ParameterValidator.checkNull(Arrays.asList(new Object[]{accessoryParameters.getAccessoryFamily()}), Arrays.asList(new String[]{"accessoryFamily"}));

        // A card read is refused while a card process or an accessory update is ongoing. Non-card
        // processes are not checked.
        assertCardProcessNotOngoing();
        assertPeriodicalUpdateProcessNotOngoing(accessoryParameters);

        // Built directly rather than through the process factory, with the shared tracker so later
        // busy checks can see it.
        ReadCardProcess readCardProcess = new ReadCardProcess(mProvider, mAccessoryModule,
                mProcessTracker, accessoryParameters, listener, mProfiler);
        readCardProcess.start();

        return readCardProcess;
    }

    @Override
    public void setLocale(Locale locale) {
        mProvider.setLocale(locale);
        // Null when built through the first constructor. In that case only the provider's locale
        // changes.
        if (mAccessibilityLocalization != null) {
            mAccessibilityLocalization.setLocale(locale);
        }
    }

    @Override
    public void setMaxReceiptLineLength(int charactersPerLine) {
        // Zero and negative widths are rejected; for example 0 or -5 throw
        // IllegalArgumentException, while 32 is passed on unchanged.
        if (charactersPerLine <= 0) {
            throw new IllegalArgumentException("maxReceiptLineLength has to be a positive number");
        }
        mProvider.changeMaxReceiptLineLength(charactersPerLine);
    }

    @Override
    public BarcodeScanProcess startBarcodeScan(AccessoryParameters accessoryParams,
                                               StartScanParameters startScanParameters,
                                               BarcodeScanProcessListener listener) {

        // No argument validation or busy checks run here. The scan uses the platform toolkit's
        // event dispatcher and the shared accessory module.
        BarcodeScanProcessImpl process = new BarcodeScanProcessImpl(mProvider.getPlatformToolkit().getEventDispatcher(), accessoryParams, startScanParameters, mAccessoryModule, listener, new PaymentTextDisplayerHelperCommon(), delayConfig);
        process.start();

        return process;
    }

    @Override
    public void synchronizeConfiguration(SynchronizeConfigurationProcessListener listener) {
        // The process is started but not returned, so the caller learns its outcome only through
        // the listener.
        new SynchronizeConfigurationProcess(mProvider, listener, mProfiler).start();
    }
}
