/*
 * Lists the SDK's feature toggles, each paired with a DEVELOPMENT or PRODUCTION scope that scope()
 * reports.
 */
package io.mpos.featuretoggles

import io.mpos.featuretoggles.FeatureScope.DEVELOPMENT
import io.mpos.featuretoggles.FeatureScope.PRODUCTION

enum class SdkFeatureToggle(private val scope: FeatureScope): FeatureToggle {
    MOBILE_SDK_JWT_AUTHENTICATION_TOGGLE(PRODUCTION),
    MOBILE_SDK_METRICS_DETAILED_MESSAGE(PRODUCTION),
    MOBILE_SDK_PAYMENT_FEATURE(DEVELOPMENT),
    MOBILE_SDK_VIPA_NEW_UI(PRODUCTION),
    MOBILE_SDK_METRICS_SENDER_JVM(PRODUCTION),
    MOBILE_SDK_DECLINED_VOID_RECOVERY_JVM(PRODUCTION),
    MOBILE_SDK_PERSISTED_AUTO_REVERSAL_JVM(PRODUCTION),
    MOBILE_SDK_VIPA_P400_TIPPING(PRODUCTION),
    MOBILE_SDK_TAP2PHONE_TERMINAL(DEVELOPMENT),
    MOBILE_SDK_SCREEN_SAVER(DEVELOPMENT),
    MOBILE_SDK_LIVE_LOGGER(DEVELOPMENT),
    ;

    /**
     * Returns the constant's identifier, so renaming a constant changes the string it reports.
     */
    override fun featureName(): String = this.name

    override fun scope(): FeatureScope = this.scope

    /**
     * Goes through describeFeature, which returns featureName, so MOBILE_SDK_LIVE_LOGGER prints as
     * "MOBILE_SDK_LIVE_LOGGER".
     */
    override fun toString(): String = this.describeFeature()
}
