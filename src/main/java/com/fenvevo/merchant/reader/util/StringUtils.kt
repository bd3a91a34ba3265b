package com.fenvevo.merchant.reader.util

object StringUtils {

    /**
     * True when [version] is below [requiredVersion], comparing dot-separated numbers part by part
     * (missing parts count as 0). An unknown or unreadable version counts as below.
     */
    @JvmStatic
    fun isLessThanSoftwareVersion(requiredVersion: String, version: String?): Boolean {
        if (version.isNullOrBlank()) return true
        val required = requiredVersion.split('.').map { it.trim().toIntOrNull() ?: 0 }
        val actual = version.split('.').map { it.trim().toIntOrNull() ?: return true }
        for (i in 0 until maxOf(required.size, actual.size)) {
            val r = required.getOrElse(i) { 0 }
            val a = actual.getOrElse(i) { 0 }
            if (a != r) return a < r
        }
        return false
    }
}
