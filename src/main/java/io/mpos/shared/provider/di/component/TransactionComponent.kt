/*
 * Per-transaction Dagger subcomponent whose builder binds one Configuration and one
 * DefaultTransaction and which returns the workflows that drive it. Both instances must be set
 * before build(), so a component serves exactly the transaction it was built with.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Subcomponent
import io.mpos.core.common.obfuscated.Workflow
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.DefaultTransactionWorkflow

/**
 * Built from DefaultProviderComponent, so it can use that component's bindings and SdkComponent's.
 */
@Subcomponent
interface TransactionComponent {

    @Subcomponent.Builder
    interface Builder {

        @BindsInstance
        fun configuration(configuration: Configuration): Builder

        @BindsInstance
        fun transaction(transaction: DefaultTransaction): Builder

        fun build(): TransactionComponent

    }

    fun paymentWorkflow(): Workflow

    fun defaultTransactionWorkflow(): DefaultTransactionWorkflow

}
