package app.device

/**
 * The app payment is offered when the server's cfg.json has an "AppPayment" section; the payment
 * page is then shown whatever the setup says.
 */
object PaymentFeature {
    fun isEnabled(): Boolean = !ConfigStore.getSection("AppPayment").isMissingNode
}
