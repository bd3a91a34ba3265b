package io.mpos.core.common.obfuscated;

import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.transactionprovider.offline.OfflineModule;

/**
 * The offline part of a transaction provider. It shares the provider, the process tracker and
 * the transaction process factory with the online part, so offline processes count against the
 * same busy checks.
 */
public class OfflineModuleImpl implements OfflineModule {

    private final DefaultProvider provider;
    private final ProcessTracker processTracker;
    private final TransactionProcessFactory transactionProcessFactory;
    private final Profiler profiler;

    public OfflineModuleImpl(DefaultProvider provider, ProcessTracker processTracker,
                             TransactionProcessFactory transactionProcessFactory, Profiler profiler) {
        this.provider = provider;
        this.processTracker = processTracker;
        this.transactionProcessFactory = transactionProcessFactory;
        this.profiler = profiler;
    }
}
