/*
 * Base type for API responses carrying a response type, status code and multi-valued headers.
 */
package com.fenvevo.receipts.core.generated.api.infrastructure

abstract class ApiInfrastructureResponse<T>(val responseType: ResponseType) {

    abstract val statusCode: Int
    abstract val headers: Map<String, List<String>>
}
