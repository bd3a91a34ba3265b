package io.mpos.core.common.obfuscated

/**
 * Replaces each run of characters that are not alphanumeric or not part of (-._) by a single underscore
 */
internal fun String.sanitizeFileName(): String {
    // Example: "a b/c.txt" becomes "a_b_c.txt", and "a//b" becomes "a_b".
    return this.replace(Regex("[^a-zA-Z0-9\\-._]+"), "_")
}
