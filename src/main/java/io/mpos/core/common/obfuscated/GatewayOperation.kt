/*
 * Defines the sealed set of commands sent toward a gateway, covering accessory connection, text
 * display and transaction steps. Only ConnectToAccessory uses a client-side id with accessory
 * parameters. Every other operation addresses an accessory by accessoryId, and the transaction
 * steps also carry a transactionId.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.parameters.AccessoryParameters
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule

sealed class GatewayOperation {
    data class ConnectToAccessory(
            val clientSideAccessoryId: String,
            val accessoryParameters: AccessoryParameters
    ) : GatewayOperation()

    data class DisconnectFromAccessory(
            val accessoryId: String
    ) : GatewayOperation()

    /**
     * Text comes from a fixed enum rather than free text, and duration from DEFAULT, SHORT or
     * LONG.
     */
    data class DisplayText(
            val accessoryId: String,
            val terminalText: TerminalText,
            val duration: DisplayDuration
    ) : GatewayOperation() {
        enum class TerminalText {
            REGISTERING_TRANSACTION,
            TRANSACTION_APPROVED,
            REMOVE_CARD,
            MAGSTRIPE_SWIPE,
            GENERIC_ERROR,
            TRANSACTION_ABORTING
        }

        enum class DisplayDuration {
            DEFAULT,
            SHORT,
            LONG
        }
    }

    data class DetectMagstripe(
            val transactionId: String,
            val accessoryId: String
    ) : GatewayOperation()

    /**
     * The data class keeps a reference to the mutable EnumSet, so changing the set later also
     * changes this operation's equals and hashCode.
     */
    data class StartTransaction(
            val transactionId: String,
            val accessoryId: String,
            val interfaces: java.util.EnumSet<AbstractCardProcessingModule.ActiveInterface>
    ) : GatewayOperation()

    data class OnlineAuthorisationApproved(
            val transactionId: String,
            val accessoryId: String
    ) : GatewayOperation()

}
