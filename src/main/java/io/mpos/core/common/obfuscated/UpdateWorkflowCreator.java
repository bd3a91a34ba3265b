/*
 * Builds AccessoryUpdateWorkflow instances by combining per-call arguments (whitelist provider,
 * accessory, update checker) with shared dependencies fetched from injected providers. The
 * instance method resolves the providers on each call and forwards to the static
 * newUpdateWorkflow, which only wires the constructor. A returned workflow does nothing until
 * startUpdate is called on it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.provider.ProviderOptions;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.helper.Profiler;

public final class UpdateWorkflowCreator {

	/**
	 * Raw providers; each value is cast on retrieval, so a wrongly typed binding shows up as a
	 * ClassCastException when a workflow is created.
	 */
	private final javax.inject.Provider cacheProvider;
	private final javax.inject.Provider optionsProvider;
	private final javax.inject.Provider contextProvider;
	private final javax.inject.Provider profilerProvider;
	private final javax.inject.Provider prompterProvider;

	/**
	 * Calls get on every provider each time, so whether workflows share a cache, options or
	 * prompter depends on how those providers are bound.
	 */
	public AccessoryUpdateWorkflow createUpdateWorkflow(
			AbstractWhitelistProvider updateService,
			AbstractPaymentAccessory accessory,
			AccessoryUpdateCheckWorkflow updateChecker) {
		return newUpdateWorkflow(
				updateService, 
				(WhitelistCache) this.cacheProvider.get(),
				(ProviderOptions) this.optionsProvider.get(), 
				accessory,
				updateChecker,
				(TransactionWorkflowFactory) this.contextProvider.get(),
				(Profiler) this.profilerProvider.get(),
				(PaymentTextDisplayerHelper) this.prompterProvider.get());
	}

	/**
	 * Static form for callers that already hold every dependency. The new workflow registers
	 * itself on the event bus when a run is started.
	 */
	public static AccessoryUpdateWorkflow newUpdateWorkflow(
			AbstractWhitelistProvider updateService, 
			WhitelistCache whitelistCache,
			ProviderOptions options, 
			AbstractPaymentAccessory accessory,
			AccessoryUpdateCheckWorkflow updateChecker,
			TransactionWorkflowFactory context,
			Profiler profiler,
			PaymentTextDisplayerHelper prompter) {
		AccessoryUpdateWorkflow localUpdateWorkflow = new AccessoryUpdateWorkflow(
				updateService, whitelistCache, options,
				accessory,
				updateChecker,
				context,
				profiler,
				prompter);
		return localUpdateWorkflow;
	}

	/**
	 * Static equivalent of the constructor, for wiring code that builds creators through factory
	 * methods.
	 */
	public static UpdateWorkflowCreator createCreator(
			javax.inject.Provider whitelistCacheProvider,
			javax.inject.Provider optionsProvider, 
			javax.inject.Provider contextProvider,
			javax.inject.Provider profilerProvider, 
			javax.inject.Provider prompterProvider) {
		UpdateWorkflowCreator localUpdateWorkflowCreator = new UpdateWorkflowCreator(
				whitelistCacheProvider, 
				optionsProvider, 
				contextProvider,
				profilerProvider, 
				prompterProvider);
		return localUpdateWorkflowCreator;
	}

	/**
	 * Only stores the providers and calls none of them, so dependencies are resolved when a
	 * workflow is created, not when the creator is built.
	 */
	public UpdateWorkflowCreator(javax.inject.Provider whitelistCacheProvider,
			javax.inject.Provider optionsProvider, javax.inject.Provider contextProvider,
			javax.inject.Provider profilerProvider, javax.inject.Provider prompterProvider) {
		this.cacheProvider = whitelistCacheProvider;
		this.optionsProvider = optionsProvider;
		this.contextProvider = contextProvider;
		this.profilerProvider = profilerProvider;
		this.prompterProvider = prompterProvider;
	}
}
