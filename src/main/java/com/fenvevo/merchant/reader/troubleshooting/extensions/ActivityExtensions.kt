/*
 * Lazy accessors that read an Activity intent extra on first use, casting it to T.
 */
package com.fenvevo.merchant.reader.troubleshooting.extensions

import android.app.Activity

internal inline fun <reified T> Activity.extra(key: String, default: T? = null) =
    lazy { intent?.extras?.get(key) as? T ?: default }

/**
 * Throws only when both the extra and the default are null.
 */
internal inline fun <reified T> Activity.extraNotNull(key: String, default: T? = null) = lazy {
    (intent?.extras?.get(key) as? T ?: default) ?: throw IllegalArgumentException("Missing $key key")
}
