package com.fenvevo.receipts.core.generated.api.infrastructure

/**
 * Class of an API response, after its HTTP status code.
 */
enum class ResponseType {
    Success, Informational, Redirection, ClientError, ServerError
}
