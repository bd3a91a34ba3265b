package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.shared.accessories.modules.DisplayHtmlData
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType
import java.math.BigDecimal
import io.mpos.transactions.Currency

typealias PromptListener = GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>

/**
 * Shows localized prompts on a payment accessory. Every variant ends in displayTextWithStatus;
 * they differ only in which parts of the transaction they pass. The listener, when given, hears
 * whether the accessory showed the prompt.
 */
interface PaymentTextDisplayerHelper {

    /**
     * The prompt is localized for the accessory's locale and line width, specialised by
     * transaction type and workflow. A status code replaces the prompt by the code's own text
     * where one exists. The amount, formatted with its currency, is the first argument unless
     * arguments are given.
     */
    fun displayTextWithStatus(accessory: PaymentAccessory, listener: PromptListener?, prompt: LocalizationPrompt,
                              code: TransactionStatusDetailsCodes?, type: TransactionType?, workflow: TransactionWorkflowType?,
                              amount: BigDecimal?, currency: Currency?, vararg arguments: String)

    /** Shows ready-made lines as they are. */
    fun displayLines(accessory: PaymentAccessory, lines: Array<String>, listener: GenericOperationSuccessFailureListener<Any?, Any?>)

    fun displayText(accessory: PaymentAccessory, listener: PromptListener?, prompt: LocalizationPrompt,
                    type: TransactionType?, amount: BigDecimal?, currency: Currency?) =
        displayTextWithStatus(accessory, listener, prompt, null, type, null, amount, currency)

    fun displayPrompt(accessory: PaymentAccessory, listener: PromptListener?, prompt: LocalizationPrompt) =
        displayTextWithStatus(accessory, listener, prompt, null, null, null, null, null)

    fun displayPrompt(accessory: PaymentAccessory, prompt: LocalizationPrompt, listener: PromptListener?,
                      type: TransactionType?, vararg arguments: String) =
        displayTextWithStatus(accessory, listener, prompt, null, type, null, null, null, *arguments)

    fun displayPromptAndNotify(accessory: PaymentAccessory, listener: PromptListener, prompt: LocalizationPrompt,
                               type: TransactionType?, amount: BigDecimal?, currency: Currency?) =
        displayTextWithStatus(accessory, listener, prompt, null, type, null, amount, currency)

    fun displayPromptWithAmountTextAndNotify(accessory: PaymentAccessory, listener: PromptListener, prompt: LocalizationPrompt,
                                             type: TransactionType?, amount: BigDecimal?, currency: Currency?, amountText: String) =
        displayTextWithStatus(accessory, listener, prompt, null, type, null, amount, currency, amountText)

    fun displayCompletionPrompt(accessory: PaymentAccessory, listener: PromptListener, prompt: LocalizationPrompt,
                                code: TransactionStatusDetailsCodes?, type: TransactionType?, workflow: TransactionWorkflowType?,
                                amount: BigDecimal?, currency: Currency?) =
        displayTextWithStatus(accessory, listener, prompt, code, type, workflow, amount, currency)

    fun displayOrRemoveAfterDelay(accessory: PaymentAccessory, listener: PromptListener, prompt: LocalizationPrompt,
                                  code: TransactionStatusDetailsCodes?, type: TransactionType?, workflow: TransactionWorkflowType?,
                                  amount: BigDecimal?, currency: Currency?, arguments: Array<String>) =
        displayTextWithStatus(accessory, listener, prompt, code, type, workflow, amount, currency, *arguments)

    fun displayOrRemoveAfterDelay(accessory: PaymentAccessory, listener: PromptListener, prompt: LocalizationPrompt,
                                  type: TransactionType?, workflow: TransactionWorkflowType?,
                                  amount: BigDecimal?, currency: Currency?) =
        displayTextWithStatus(accessory, listener, prompt, null, type, workflow, amount, currency)
}

/** Shows the lines of the data, each after its label when there is one, then its footer. */
internal fun PaymentTextDisplayerHelper.displayPrompt(accessory: PaymentAccessory, data: DisplayHtmlData, labels: Array<String>?,
                                                     listener: GenericOperationSuccessFailureListener<Any?, Any?>) {
    val lines = (data.text ?: arrayOf()).mapIndexed { index, line ->
        val label = labels?.getOrNull(index)
        if (label.isNullOrEmpty()) line else "$label $line"
    }.toMutableList()
    if (data.footerText.isNotEmpty()) {
        lines.add(data.footerText)
    }
    displayLines(accessory, lines.toTypedArray(), listener)
}
