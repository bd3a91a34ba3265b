/*
 * Builds prompt lines and hands them to the accessory's display module. For a prompt, it picks the
 * format arguments and asks the LocalizationServer singleton for centered lines, keyed first by
 * the status code's name and otherwise by the prompt key. It then shows the lines and turns the
 * display module's outcome into the caller's prompt listener. Ready-made lines skip localization
 * and go straight to the display.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType
import java.math.BigDecimal
import io.mpos.transactions.Currency
import javax.inject.Inject

/**
 * Localizes prompts through the LocalizationServer and sends the lines to the accessory's
 * display module.
 */
class PaymentTextDisplayerHelperCommon @Inject constructor() : PaymentTextDisplayerHelper {

    override fun displayTextWithStatus(accessory: PaymentAccessory, listener: PromptListener?, prompt: LocalizationPrompt,
                                       code: TransactionStatusDetailsCodes?, type: TransactionType?, workflow: TransactionWorkflowType?,
                                       amount: BigDecimal?, currency: Currency?, vararg arguments: String) {
        // With no explicit arguments and both amount and currency set, the single argument is the
        // CurrencyWrapper-formatted amount; explicit arguments, or a null amount or currency,
        // leave the arguments as given, possibly empty.
        val args: Array<out String> = if (arguments.isEmpty() && amount != null && currency != null) {
            arrayOf(CurrencyWrapper(currency).formatAmountAndCurrency(amount))
        } else {
            arguments
        }
        val server = LocalizationServer.getInstance()
        // A status code is looked up under its enum name; if there is no code, or that lookup
        // returns null, the prompt's own key is used.
        val statusLines = code?.let { server.getCenteredLocalizationArray(parameters(accessory, it.name, type, workflow, args)) }
        val lines = statusLines ?: server.getCenteredLocalizationArray(parameters(accessory, prompt.key, type, workflow, args))
        // If neither key localizes, an empty line array is still sent to the display rather than
        // skipping it.
        show(accessory, lines ?: arrayOf(), object : GenericOperationSuccessFailureListener<Accessory, Array<String>> {
            override fun onOperationSuccess(operator: Accessory, data: Array<String>) {
                // A null listener drops both outcomes; success reports the requested prompt, even
                // when a status code's text replaced it on screen.
                listener?.onOperationSuccess(operator, prompt)
            }

            override fun onOperationFailure(operator: Accessory?, error: MposError?) {
                listener?.onOperationFailure(operator, error)
            }
        })
    }

    override fun displayLines(accessory: PaymentAccessory, lines: Array<String>, listener: GenericOperationSuccessFailureListener<Any?, Any?>) {
        show(accessory, lines, object : GenericOperationSuccessFailureListener<Accessory, Array<String>> {
            override fun onOperationSuccess(operator: Accessory, data: Array<String>) {
                listener.onOperationSuccess(operator, data)
            }

            override fun onOperationFailure(operator: Accessory?, error: MposError?) {
                listener.onOperationFailure(operator, error)
            }
        })
    }

    private fun parameters(accessory: PaymentAccessory, key: String, type: TransactionType?, workflow: TransactionWorkflowType?,
                           args: Array<out String>): LocalizationPromptParameters =
        LocalizationPromptParameters.Builder(key)
            .initFromPaymentAccessory(accessory)
            .subPromptFromTransactionTypeAndWorkflowType(type, workflow)
            .arguments(*args)
            .build()

    private fun show(accessory: PaymentAccessory, lines: Array<String>, listener: GenericOperationSuccessFailureListener<Accessory, Array<String>>) {
        accessory.displayModule.displayText(lines, listener)
    }
}
