/*
 * Adapts a card application's index, name and identifier to ApplicationInformation, working out
 * the scheme once, at construction, by looking up the identifier with CardHelper.
 */
package io.mpos.shared.paymentdetails

import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.provider.CardHelper

data class DefaultApplicationInformation(
        val index: Int?,
        val appName: String?,
        val appId: String?
) : ApplicationInformation {

    // Only an unambiguous AID resolves to a scheme
    private var appScheme: PaymentDetailsScheme =
            appId?.let {
                // A null appId, no matching schemes, or two or more matches all fall back to
                // UNKNOWN.
                CardHelper.schemesForAid(it)
                        .takeIf { schemes -> schemes.size == 1 }
                        ?.get(0)

            } ?: PaymentDetailsScheme.UNKNOWN

    override fun getApplicationName() = appName

    override fun getApplicationScheme() = appScheme

    override fun getApplicationIdentifier() = appId

    constructor(applicationName: String, applicationIdentifier: String) :
            this(null, applicationName, applicationIdentifier)
}
