/*
 * Unchecked exception whose message records the running device's SDK level, manufacturer and
 * brand.
 */
package io.mpos.android.core.obfuscated

import android.os.Build

class UnsupportedAndroidException : java.lang.RuntimeException("Android Version: ${Build.VERSION.SDK_INT}, MANUFACTURER: ${Build.MANUFACTURER}, Brand: ${Build.BRAND}")
