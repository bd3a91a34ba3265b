/*
 * Provider-scoped Dagger subcomponent whose builder binds ProviderOptions under the Initial
 * qualifier and which yields the DefaultProvider and DefaultTransactionProvider. It also opens the
 * update-runner and per-transaction child components, which can see ProviderOptions and this
 * component's scoped bindings.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Subcomponent
import io.mpos.provider.ProviderOptions
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.di.Initial
import io.mpos.shared.provider.di.ProviderScope
import io.mpos.shared.transactionprovider.DefaultTransactionProvider

@ProviderScope
@Subcomponent
interface DefaultProviderComponent {

    @Subcomponent.Builder
    interface Builder {

        @BindsInstance
        fun providerOptions(@Initial providerOptions: ProviderOptions): Builder

        fun build(): DefaultProviderComponent
    }

    fun createDefaultProvider(): DefaultProvider

    fun createDefaultTransactionProvider(): DefaultTransactionProvider

    fun periodicalUpdateRunnerComponent(): PeriodicalUpdateRunnerComponent.Builder

    /**
     * Each call returns a new builder, and each component it builds serves one transaction.
     */
    fun transactionComponentBuilder(): TransactionComponent.Builder

}
