/*
 * Dagger subcomponent, opened from DefaultProviderComponent, that builds a PeriodicalUpdateRunner
 * from an ExecutorConfig bound under the Initial qualifier plus the parent's bindings. It has no
 * scope annotation of its own.
 */
package io.mpos.shared.provider.di.component

import dagger.BindsInstance
import dagger.Subcomponent
import io.mpos.shared.provider.di.Initial
import io.mpos.shared.updatecheck.ExecutorConfig
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner

@Subcomponent
interface PeriodicalUpdateRunnerComponent {

    @Subcomponent.Builder
    interface Builder {

        @BindsInstance
        fun executorConfig(@Initial executorConfig: ExecutorConfig): Builder

        fun build(): PeriodicalUpdateRunnerComponent

    }

    fun createPeriodicalUpdateRunner(): PeriodicalUpdateRunner

}
