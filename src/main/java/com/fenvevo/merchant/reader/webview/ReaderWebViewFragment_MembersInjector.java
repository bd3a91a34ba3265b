/*
 * Fills the observabilityAdapter field of a ReaderWebViewFragment: injectMembers() asks the
 * provider for an instance on each call and stores it through the static
 * injectObservabilityAdapter().
 */
package com.fenvevo.merchant.reader.webview;

import javax.inject.Provider;

import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;

import dagger.MembersInjector;

public final class ReaderWebViewFragment_MembersInjector implements MembersInjector<ReaderWebViewFragment> {
    /**
     * Raw Provider; its result is cast to ReaderObservabilityAdapterApi in injectMembers().
     */
    private final Provider observabilityAdapterProvider;

    public ReaderWebViewFragment_MembersInjector(Provider observabilityAdapterProvider) {
        this.observabilityAdapterProvider = observabilityAdapterProvider;
    }

    public static MembersInjector<ReaderWebViewFragment> create(Provider observabilityAdapterProvider) {
        return new ReaderWebViewFragment_MembersInjector(observabilityAdapterProvider);
    }

    public static void injectObservabilityAdapter(ReaderWebViewFragment readerWebViewFragment, ReaderObservabilityAdapterApi readerObservabilityAdapterApi) {
        // Writes the field directly, so observabilityAdapter must be visible from this package.
        readerWebViewFragment.observabilityAdapter = readerObservabilityAdapterApi;
    }

    @Override
    public void injectMembers(ReaderWebViewFragment readerWebViewFragment) {
        injectObservabilityAdapter(readerWebViewFragment, (ReaderObservabilityAdapterApi) observabilityAdapterProvider.get());
    }
}
