/*
 * Lazy accessors that read a Fragment argument on first use, falling back to a default or throwing
 * when it is absent.
 */
package com.fenvevo.merchant.reader.troubleshooting.extensions

import androidx.fragment.app.Fragment

internal inline fun<reified T> Fragment.extra(key: String, default: T? = null) =
    lazy { (arguments?.get(key)) as? T ?: default }

/**
 * Unlike Activity.extraNotNull, this takes no default value.
 */
internal inline fun<reified T> Fragment.extraNotNull(key: String) =
    lazy { arguments?.get(key) as T ?: throw IllegalArgumentException("Missing $key key") }
