/*
 * Provider-scoped subcomponent that builds a TransactionProvider from three runtime values: the
 * provider mode and the merchant id and secret, which the qualifiers tell apart as Strings.
 * Dagger's build() fails unless all three builder setters have been called.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Subcomponent
import io.mpos.provider.ProviderMode
import io.mpos.shared.provider.di.MerchantId
import io.mpos.shared.provider.di.MerchantSecret
import io.mpos.shared.provider.di.ProviderScope
import io.mpos.transactionprovider.TransactionProvider

@ProviderScope
@Subcomponent
interface PaymentFeatureComponent {

    @Subcomponent.Builder
    interface Builder {

        fun build(): PaymentFeatureComponent

        @BindsInstance
        fun providerMode(providerMode: ProviderMode): Builder

        @BindsInstance
        fun merchantId(@MerchantId merchantId: String): Builder

        @BindsInstance
        fun merchantSecret(@MerchantSecret merchantSecret: String): Builder

    }

    fun provideTransactionProvider(): TransactionProvider

}
