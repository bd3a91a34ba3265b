package io.mpos.core.common.obfuscated

/**
 * The factories of the accessory workflows the provider starts, built once per provider
 * component: the update check online and offline, and the update itself.
 */
class FlowFactoryRegistry internal constructor(
    internal val offlineAccessoryUpdateCheckWorkflowFactory: AccessoryStrategyFactory,
    internal val accessoryUpdateCheckWorkflowFactory: AccessoryUpdateCheckWorkflowFactory,
    val accessoryUpdateWorkflowFactory: PaymentProcessorFactory,
)
