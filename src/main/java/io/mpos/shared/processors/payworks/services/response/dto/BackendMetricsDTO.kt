/*
 * Holds a serializable metrics report that groups device, merchant, transaction, SDK, memory and
 * tipping details into nested value classes and gathers tracepoints one at a time through
 * addTracepoint.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Every constructor property has a default, so an empty report can be built and filled in field by
 * field.
 */
@Serializable
data class BackendMetricsDTO (
    var reference: String? = null,
    val tracepoints: List<TracePoint> = mutableListOf(),
    var accessory: Accessory? = null,
    var provider: Provider? = null,
    var transaction: Transaction? = null,
    var phone: String? = null,
    var statusDetails: String? = null,
    var status: String? = null,
    var sdkDetails: SdkDetails? = null,
    var memoryUsage: MemoryUsage? = null,
    var tipping: Tipping? = null
)
{
    /**
     * Casts the read-only list view to MutableList, so this needs a mutable backing list such as
     * the default mutableListOf().
     */
    fun addTracepoint(tracePoint: TracePoint){
        (this.tracepoints as MutableList<TracePoint>).add(tracePoint)
    }

    @Serializable
    data class TracePoint(var c: String? = null,
        var a: String? = null,
        var t: String? = null,
        var e : String? = null,
        var i : String? = null
    )

    @Serializable
    data class Accessory (var serialNumber: String? = null,
        var type: String? = null,
        var identifier: String? = null,
        var connectionType: String? = null )

    @Serializable
    data class Provider(var mode: String? = null,
        var merchant: String? = null)

    @Serializable
    data class Transaction(var identifier: String? = null,
        var session: String? = null)

    @Serializable
    data class MemoryUsage(var usedMemory: String? = null,
        var freeMemory: String? = null)

    @Serializable
    data class SdkDetails(var featureToggles: List<String>? = null,
        var integrationType: String? = null)

    /**
     * Unlike the other nested classes, both fields lack defaults, so both must be supplied when
     * constructing or deserializing.
     */
    @Serializable
    data class Tipping(var tippingType: String,
            var parameters: TippingParametersDTO
    )

}
