package com.fenvevo.base.common.util

import java.util.Locale
import javax.inject.Inject

/**
 * The device locale's country and language codes.
 */
class LocaleUtils @Inject constructor() {

    companion object {
        @JvmStatic
        fun getLocaleCountryCode(): String = Locale.getDefault().country

        @JvmStatic
        fun getLocaleLanguageCode(): String = Locale.getDefault().language
    }
}
