/*
 * Injectable wrapper around Android Uri that parses strings, reads a URL's host or strips its
 * query.
 */
package com.fenvevo.base.common.network

import android.net.Uri
import androidx.core.net.toUri
import javax.inject.Inject

class UriWrapper @Inject constructor() {

    fun parse(uriString: String): Uri {
        return Uri.parse(uriString)
    }

    fun host(url: String): String? {
        return url.toUri().host
    }

    /**
     * Only the query is removed; the path and fragment stay.
     */
    fun clearQuery(url: String): String {
        return url.toUri()
            .buildUpon()
            .clearQuery()
            .build()
            .toString()
    }
}
