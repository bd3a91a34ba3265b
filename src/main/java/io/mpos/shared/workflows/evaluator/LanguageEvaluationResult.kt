/*
 * Holds the chosen locale, null when none matched; isLanguageSelected reports which.
 */
package io.mpos.shared.workflows.evaluator

import java.util.Locale

data class LanguageEvaluationResult(val selectedLanguage: Locale?) {

    val isLanguageSelected: Boolean
        get() = selectedLanguage != null

}
