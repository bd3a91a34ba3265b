package io.mpos.network.jwt

import okhttp3.Request
import okhttp3.Response

/**
 * Sends a request synchronously and returns its response, e.g. a chain's proceed.
 */
typealias RequestHandler = (Request) -> Response
