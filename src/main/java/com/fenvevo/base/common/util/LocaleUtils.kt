package com.fenvevo.base.common.util

import java.util.Locale
import javax.inject.Inject

/**
 * The device locale, and its country and language codes.
 */
class LocaleUtils @Inject constructor() {

    fun currentLocale(): Locale = Locale.getDefault()

    companion object {
        @JvmStatic
        fun getLocaleCountryCode(): String = Locale.getDefault().country

        @JvmStatic
        fun getLocaleLanguageCode(): String = Locale.getDefault().language
    }
}
