/*
 * Mutable record of four optional strings, serializable with kotlinx.serialization, each null
 * unless present in the decoded input or set later.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

/**
 * JvmName pins each setter's JVM name, so Java callers use setArqc, setArpc, setAac and setTc.
 */
@Serializable
data class BackendPaymentDetailsIccDataDTO(@set:JvmName("setArqc") var arqc: String? = null,
                                           @set:JvmName("setArpc") var arpc: String? = null,
                                           @set:JvmName("setAac") var aac: String? = null,
                                           @set:JvmName("setTc") var tc: String? = null) {

}
