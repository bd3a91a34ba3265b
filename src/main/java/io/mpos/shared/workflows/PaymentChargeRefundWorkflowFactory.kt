/*
 * Interface that builds a workflow from a set of card interfaces and a quick-chip setting.
 */
package io.mpos.shared.workflows

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import java.util.EnumSet

interface PaymentChargeRefundWorkflowFactory {
    fun create(interfaces: EnumSet<AbstractCardProcessingModule.ActiveInterface>, quickChipEnabled: Boolean): PaymentChargeRefundWorkflow
}
