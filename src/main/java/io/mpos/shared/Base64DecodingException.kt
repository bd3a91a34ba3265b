/*
 * Thrown while decoding when a character is neither in the alphabet nor '='.
 */
package io.mpos.shared

class Base64DecodingException(message: String) : Exception(message)
