package io.mpos.core.common.obfuscated

import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.provider.ProviderMode
import io.mpos.transactions.parameters.TransactionParameters

/**
 * Base class for all Commands issued to the TerminalGateway
 */
sealed class GatewayCommand {

    /**
     * Commands for working with payments
     */
    sealed class GatewayCommands {

        /**
         * Nested in GatewayCommands but extends GatewayCommand directly, so a when over
         * GatewayCommand must list StartTransaction itself.
         */
        data class StartTransaction(
            val providerMode: ProviderMode,
            val merchantId: String,
            val transactionParameters: TransactionParameters,
            val accessoryParameters: AccessoryParameters
        ) : GatewayCommand()
    }
}
