/*
 * Extension shortcuts that forward to Base64; encoding always pads.
 */
@file:JvmName("Base64Kt")

package io.mpos.shared

fun ByteArray.encodeBase64() = Base64.encode(this)
fun String.decodeBase64() = Base64.decode(this)
