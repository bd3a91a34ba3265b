/*
 * Base class for payment providers that holds the state every concrete provider shares: the
 * accessory set, the online and offline configurations and processors, the receipt objects, the
 * localization toolbox and a whitelist cache. The constructor takes what it needs from the
 * PlatformToolkit. Every add and remove listener method forwards to one InternalEventQueue, and
 * hardReset clears that queue. Many protected fields are never assigned in this class, so their
 * getters return null until the fields are set. The locale lives in a static field, so
 * constructing a provider or calling setLocale changes it for every instance, and setLocale also
 * rebuilds the receipt localization and factory from it.
 */
package io.mpos.shared.provider;

import io.mpos.accessories.Accessory;
import io.mpos.core.common.obfuscated.AbstractWhitelistProvider;
import io.mpos.core.common.obfuscated.AbstractTransactionProvider;
import io.mpos.core.common.obfuscated.ReceiptParameters;
import io.mpos.core.common.obfuscated.ReceiptFactory;
import io.mpos.core.common.obfuscated.ReceiptLocalizationLoader;
import io.mpos.core.common.obfuscated.ReceiptFactory2;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.platform.LocalizationToolbox;
import io.mpos.platform.PlatformToolkit;
import io.mpos.platform.SettableLocalizationToolbox;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderWithServerSubsystem;
import io.mpos.provider.listener.AbortTransactionListener;
import io.mpos.provider.listener.AccessoryComponentListener;
import io.mpos.provider.listener.AccessoryConnectionStateListener;
import io.mpos.provider.listener.AccessoryProvisionListener;
import io.mpos.provider.listener.AccessoryUpdateListener;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.provider.listener.IncrementalAuthorizationTransactionListener;
import io.mpos.provider.listener.ProviderComponentListener;
import io.mpos.provider.listener.QueryTransactionsListener;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.provider.listener.SendCustomerReceiptListener;
import io.mpos.provider.listener.TipAdjustTransactionListener;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.cache.WhitelistMemoryCache;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.processors.OfflineTransactionProcessor;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.configuration.OnlineConfiguration;
import io.mpos.shared.provider.listener.InternalEventQueue;
import io.mpos.shared.receipt.ReceiptLocalization;
import io.mpos.transactions.TransactionAction;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class AbstractProvider implements ProviderWithServerSubsystem {

	private static final String DEFAULT_LOGGER_KEY = "DEFAULT_LOGGER";

    protected ProviderMode mProviderMode;
	/**
	 * Starts empty. getSupportedActions hands out this same set, so a caller that changes it also
	 * changes what the provider reports later.
	 */
	protected EnumSet<TransactionAction> mSupportedActions = EnumSet.noneOf(TransactionAction.class);
	
	/**
	 * Collections.synchronizedSet serializes single add, remove and contains calls across threads.
	 * Iterating still needs a synchronized block on this set. Because the backing set is a
	 * HashSet, an accessory equal to one already held is stored only once.
	 */
	protected final Set<Accessory> mAccessories = Collections.synchronizedSet(new HashSet<Accessory>());

	/**
	 * Static, so every provider instance shares one value. Each constructor overwrites it with the
	 * device locale, and setLocale replaces it.
	 */
	public static Locale sLocale;

    protected OnlineConfiguration mOnlineConfiguration;

    protected OfflineConfiguration mOfflineConfiguration;

    protected OnlineTransactionProcessor mTransactionProcessor;

    protected OfflineTransactionProcessor mOfflineTransactionProcessor;

    /**
     * Not assigned in this class. getAccessoryProcessor returns null until it is set.
     */
    protected AbstractWhitelistProvider mAccessoryProcessor;

	protected AbstractWhitelistProvider mOfflineAccessoryProcessor;

	/**
	 * Rebuilt on each setLocale call from the new locale, the freshly loaded receipt localization
	 * and the offline configuration held at that moment.
	 */
	protected ReceiptFactory2 mReceiptFactory;
	/**
	 * Assigned only by setLocale, so it stays null until setLocale has run once.
	 */
	protected ReceiptLocalization receiptLocalization;
	/**
	 * Never assigned here, yet setLocale calls setLocale on it. It must therefore be set before
	 * setLocale is called, or that last step throws NullPointerException.
	 */
	protected ReceiptParameters receiptParameters;

    protected AbstractTransactionProvider mOfflineTransactionQueryProcessor;

    /**
     * The one place where all listener registrations and removals end up. hardReset clears it.
     */
    protected InternalEventQueue mInternalEventQueue;

	protected SettableLocalizationToolbox mLocalizationToolbox;

    protected AbstractTransactionProvider mTransactionQueryProcessor;

    protected PlatformToolkit mPlatformToolkit;
	
	protected WhitelistCache mWhitelistCache;

    /**
     * @return the synchronized set of accessories.
     */
	@Override
	public Set<Accessory> getAccessories() {
		// Returns the synchronized wrapper itself, not a copy. Callers see later additions and
		// removals, and they must hold this set's lock while they iterate it.
		synchronized(mAccessories) {
			return mAccessories;
		}
	}

    /**
     * The order of these steps matters. AssetsHandler.init has to run here because setLocale later
     * loads receipt texts through AssetsHandler.getInstance(). The event queue is built on the
     * toolkit's event dispatcher.
     */
    public AbstractProvider(PlatformToolkit platformToolkit) {
        mInternalEventQueue = new InternalEventQueue(platformToolkit.getEventDispatcher());
        // Overwrites the static locale that all providers share, including a locale another
        // instance set earlier through setLocale.
        sLocale = platformToolkit.getDeviceInformation().getLocale();
        AssetsHandler.init(platformToolkit.getAssetsLoader());
        mLocalizationToolbox = platformToolkit.getLocalizationToolbox();
        mPlatformToolkit = platformToolkit;
		// Unlike the locale, each provider gets its own cache. Its single argument is 20 times
		// Helper.MILLISECONDS_PER_MINUTE.
		mWhitelistCache = new WhitelistMemoryCache(20 * Helper.MILLISECONDS_PER_MINUTE);
	}

	/**
     * Adds the accessory to the main provider accessory set.
     */
	protected void addAccessory(Accessory accessory) {
		mAccessories.add(accessory);
	}

	/**
	 * Passed to the queue without a null check, so what happens with a null listener depends on
	 * InternalEventQueue alone.
	 */
	@Override
	public void addAccessoryComponentListener(AccessoryComponentListener listener) {
		mInternalEventQueue.addAccessoryComponentListener(listener);
	}

	@Override
	public void addAccessoryConnectionStateListener(AccessoryConnectionStateListener listener) {
		// Null is rejected with IllegalArgumentException before the queue is touched. The same
		// guard protects the provision, update, transaction, both lookup, refund, register and
		// voiding registrations. It does not protect the accessory component, capture, incremental
		// authorization, provider component, query, receipt or tip adjust registrations.
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}
		mInternalEventQueue.addAccessoryConnectionStateListener(listener);
	}
	
	@Override
	public void addAccessoryProvisionListener(AccessoryProvisionListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}
		mInternalEventQueue.addAccessoryProvisionListener(listener);
	}

	@Override
	public void addAccessoryUpdateListener(AccessoryUpdateListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}
		mInternalEventQueue.addAccessoryUpdateListener(listener);
	}

	@Override
	public void addCaptureTransactionListener(CaptureTransactionListener listener) {
		mInternalEventQueue.addCaptureTransactionListener(listener);
	}
	
	@Override
	public void addIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener listener) {
		mInternalEventQueue.addIncrementalAuthorizationTransactionListener(listener);
	}

	@Override
	public void addProviderComponentListener(ProviderComponentListener listener) {
		mInternalEventQueue.addProviderComponentListener(listener);
	}
	
	@Override
	public void addQueryTransactionsListener(QueryTransactionsListener listener) {
		mInternalEventQueue.addQueryTransactionsListener(listener);
	}

	@Override
	public void addSendCustomerReceiptListener(SendCustomerReceiptListener listener) {
		// Stored in the queue as a receipt send listener. removeSendCustomerReceiptListener
		// removes it through the matching removeReceiptSendListener.
		mInternalEventQueue.addReceiptSendListener(listener);
	}
	
	@Override
	public void addTipAdjustTransactionListener(TipAdjustTransactionListener listener) {
		mInternalEventQueue.addTipAdjustTransactionListener(listener);
	}

	@Override
	public void addTransactionListener(TransactionListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}
		mInternalEventQueue.addTransactionListener(listener);
	}

	@Override
	public void addTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}
		mInternalEventQueue.addTransactionLookupWithSessionIdentifierListener(listener);
	}

	@Override
	public void addTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}
		mInternalEventQueue.addTransactionLookupWithTransactionIdentifierListener(listener);
	}

	@Override
	public void addTransactionRefundListener(RefundTransactionListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}
		mInternalEventQueue.addTransactionRefundListener(listener);
	}

	@Override
	public void addTransactionRegisterListener(TransactionRegisterListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}
		mInternalEventQueue.addTransactionRegisterListener(listener);
	}
	
	public void addTransactionVoidingListener(AbortTransactionListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener must not be null");
		}
		mInternalEventQueue.addTransactionVoidingListener(listener);
	}

    /**
     * Each concrete provider defines how to react when the given accessory disconnects.
     * removeAccessory is available to drop it from the shared set.
     */
    public abstract void internalReactToAccessoryDisconnect(AbstractAccessory abstractAccessory);

	public AbstractWhitelistProvider getAccessoryProcessor() {
		return mAccessoryProcessor;
	}
	
	/**
	 * Reads the static field, so it returns the locale last set by any provider instance, not
	 * necessarily by this one.
	 */
	public Locale getLocale() {
		return sLocale;
	}

	@Override
	public LocalizationToolbox getLocalizationToolbox() {
		return mLocalizationToolbox;
	}

	/**
	 * Like the configuration and online processor getters below, this returns null until the field
	 * is assigned, because this class never assigns it.
	 */
	public OfflineTransactionProcessor getOfflineTransactionProcessor() {
		return mOfflineTransactionProcessor;
	}

	public OfflineConfiguration getOfflineConfiguration() {
		return mOfflineConfiguration;
	}

	public OnlineConfiguration getOnlineConfiguration() {
		return mOnlineConfiguration;
	}

	public PlatformToolkit getPlatformToolkit() {
		return mPlatformToolkit;
	}

	@Override
    public ProviderMode getProviderMode() {
    	// Null until mProviderMode is assigned, which this class never does.
    	return mProviderMode;
    }

	/**
	 * Null until setLocale has completed at least once.
	 */
	public ReceiptLocalization getReceiptLocalization() {
		return receiptLocalization;
	}

    /**
     * Gets the actions supported by the provider.
     * @return An enum set containing all actions supported by the provider.
     */
    @Override
	public EnumSet<TransactionAction> getSupportedActions() {
		// Returns the field itself, so a caller who modifies the set changes what later calls
		// report.
		return mSupportedActions;
	}

	public OnlineTransactionProcessor getTransactionProcessor() {
		return mTransactionProcessor;
	}

	public void hardReset() {
        // Only the event queue is reset. Accessories, processors, configurations and the locale
        // keep their values.
        mInternalEventQueue.reset();
	}

	protected void removeAccessory(Accessory accessory) {
		// Removing an accessory that is not in the set leaves the set unchanged.
		mAccessories.remove(accessory);
	}

	@Override
	public void removeAccessoryComponentListener(AccessoryComponentListener listener) {
		// Like every remove method here, this makes no null check and passes the listener straight
		// to the queue.
		mInternalEventQueue.removeAccessoryComponentListener(listener);
	}

	@Override
	public void removeAccessoryConnectionStateListener(AccessoryConnectionStateListener listener) {
		mInternalEventQueue.removeAccessoryConnectionStateListener(listener);
	}

	@Override
	public void removeAccessoryProvisionListener(AccessoryProvisionListener listener) {
		mInternalEventQueue.removeAccessoryProvisionListener(listener);
	}

	@Override
	public void removeAccessoryUpdateListener(AccessoryUpdateListener listener) {
		mInternalEventQueue.removeAccessoryUpdateListener(listener);
	}

	@Override
	public void removeCaptureTransactionListener(CaptureTransactionListener listener) {
        mInternalEventQueue.removeCaptureTransactionListener(listener);
    }

	@Override
	public void removeIncrementalAuthorizationTransactionListener(IncrementalAuthorizationTransactionListener listener) {
        mInternalEventQueue.removeIncrementalAuthorizationTransactionListener(listener);
    }

	@Override
	public void removeProviderComponentListener(ProviderComponentListener listener) {
		mInternalEventQueue.removeProviderComponentListener(listener);
	}

	@Override
	public void removeQueryTransactionsListener(QueryTransactionsListener listener) {
		mInternalEventQueue.removeQueryTransactionsListener(listener);
	}

	@Override
	public void removeSendCustomerReceiptListener(SendCustomerReceiptListener listener) {
		mInternalEventQueue.removeReceiptSendListener(listener);
	}
	
	@Override
	public void removeTipAdjustTransactionListener(TipAdjustTransactionListener listener) {
		mInternalEventQueue.removeTipAdjustTransactionListener(listener);
	}

	@Override
	public void removeTransactionListener(TransactionListener listener) {
		mInternalEventQueue.removeTransactionListener(listener);
	}

	@Override
	public void removeTransactionLookupWithSessionIdentifierListener(TransactionLookupWithSessionIdentifierListener listener) {
		mInternalEventQueue.removeTransactionLookupWithSessionIdentifierListener(listener);
	}

	@Override
	public void removeTransactionLookupWithTransactionIdentifierListener(TransactionLookupWithTransactionIdentifierListener listener) {
		mInternalEventQueue.removeTransactionLookupWithTransactionIdentifierListener(listener);
	}

	@Override
	public void removeTransactionRefundListener(RefundTransactionListener listener) {
		mInternalEventQueue.removeTransactionRefundListener(listener);
	}

	@Override
	public void removeTransactionRegisterListener(TransactionRegisterListener listener) {
		mInternalEventQueue.removeTransactionRegisterListener(listener);
	}

	public void removeTransactionVoidingListener(AbortTransactionListener listener) {
		mInternalEventQueue.removeTransactionVoidingListener(listener);
	}

	@Override
	public void setLocale(Locale locale) {
		// Null is refused before any state changes, so a failed call leaves the previous locale,
		// localization and receipt factory in place.
		if (locale == null) {
			throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "locale should not be null");
		}
		// Assigning the static field changes the locale for every provider instance, not only this
		// one.
		sLocale = locale;
		// Depends on AssetsHandler having been initialised in the constructor. The receipt texts
		// for the new locale are read from the assets.
		ReceiptLocalizationLoader receiptLocalizationLoader = new ReceiptLocalizationLoader(AssetsHandler.getInstance());
		receiptLocalization = receiptLocalizationLoader.loadLocalization(sLocale);
		// The factory is rebuilt so that locale and localization change together. It also takes
		// whatever offline configuration is set now, which may still be null.
		mReceiptFactory = new ReceiptFactory(sLocale, receiptLocalization, mOfflineConfiguration);
		// The toolbox and receiptParameters are updated last, after the receipt objects have
		// already switched. If receiptParameters is null, the exception comes after those earlier
		// changes have been made.
		mLocalizationToolbox.setLocale(locale);
		receiptParameters.setLocale(locale);
	}

}
