package com.fenvevo.base.common.extensions

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.IOException
import java.security.MessageDigest
import logging.ErrorLogger

/**
 * Parse a [String] from JSON format assigning the object-based structure to the
 * generic type [T], given the available libs for parsing your IDE may ask you to
 * indicate the [Gson] converter to it for retrieving the object you want from it,
 * using the recommended one is [Gson].
 *
 * @param gson from where the internal logic will be launched and retrieved T object
 * @param T type of generic object containing all the data from the [String]
 * @return the parsed JSON-based [String] containing only type [T].
 */
inline fun <reified T> String?.parseJsonFromGson(gson: Gson): T? {
    return try {
        // The anonymous TypeToken keeps T's generic arguments, so List<Foo> parses as Foo items. A
        // null or empty receiver yields null.
        gson.fromJson<T>(this, object : TypeToken<T>() {}.type)
    } catch (exception: JsonSyntaxException) {
        // Only JsonSyntaxException is caught; it is logged and turned into null.
        ErrorLogger.log(exception.message)
        null
    }
}

/**
 * Parse a [String] from JSON format assigning the object-based structure to the
 * generic type [T], given the available libs for parsing your IDE may ask you to
 * indicate the [Moshi] converter to it for retrieving the object you want from it,
 * using the recommended one is [Moshi].
 *
 * @param moshi from where the internal logic will be launched and retrieved T object
 * @param T type of generic object containing all the data from the JSON [String]
 * @return the parsed JSON-based [String] containing only type [T].
 */
inline fun <reified T: Any> String.parseJsonFromMoshi(moshi: Moshi): T? {
    return try {
        // T::class.java drops T's generic arguments; use parseJsonListFromMoshi for lists. A JSON
        // null gives null.
        moshi.newBuilder().build().adapter(T::class.java).fromJson(this)
    } catch (exception: IOException) {
        // JsonEncodingException is an IOException and lands here; JsonDataException is caught below.
        ErrorLogger.log(exception.message)
        null
    } catch (exception: JsonDataException) {
        ErrorLogger.log(exception.message)
        null
    }
}

/**
 * Parse a [String] from JSON format assigning the object-based structure to the
 * List of generic type [T], given the available libs for parsing your IDE may ask you
 * to indicate the [Moshi] converter to it for retrieving the object you want from it,
 * using the recommended one is [Moshi].
 *
 * @param moshi from where the internal logic will be launched and retrieved T object
 * @param T type of generic object containing all the data from the JSON [String]
 * @return the parsed JSON-based [String] containing a list of type [T].
 */
inline fun <reified T: Any> String?.parseJsonListFromMoshi(moshi: Moshi): List<T>? {
    return try {
        // The parameterized List<T> keeps the element type that a plain class lookup would lose.
        val type = Types.newParameterizedType(List::class.java, T::class.java)
        (moshi
            .newBuilder().build()
            .adapter<List<T>>(type)
            .fromJson(this))
    } catch (exception: IOException) {
        null
    } catch (exception: JsonDataException) {
        null
    }
}

/**
 * Returns the SHA-256 digest of this [String] as a hexadecimal string
 *
 * @return the hexadecimal digest [String]
 */
fun String.getSHA256Digest(): String {
    // toByteArray encodes as UTF-8; the digest is always 32 bytes.
    val digest = MessageDigest.getInstance("SHA-256").digest(toByteArray())
    // Each byte becomes two lowercase hex digits, -1 as "ff", giving 64 characters.
    return digest.fold("") { str, it -> str + "%02x".format(it) }
}

/**
 * Replace all non-breaking spaces (&nbsp;) present in the object you are calling the function
 * for a space in string format.
 * @return filtered [String] from non-breaking spaces (&nbsp;).
 */
fun String.replaceNonBreakingSpaceForSpaceString(): String =
    this.replace("\u00a0", " ")

// Checks
/**
 * Checks if the current string is an HTTP or HTTPS URL
 */
fun String.isHttpUrl(): Boolean {
    return Regex("^http[s]*://").containsMatchIn(this)
}

/**
 * Checks if the current string is a MAIL URL
 */
fun String.isMailtoUrl(): Boolean {
    // Case-sensitive prefix check.
    return startsWith("mailto:")
}

/**
 * Checks if the current string is a SMS URL
 */
fun String.isSmsUrl(): Boolean {
    return startsWith("sms:")
}
