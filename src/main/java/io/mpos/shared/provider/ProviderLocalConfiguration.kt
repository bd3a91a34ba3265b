package io.mpos.shared.provider

/**
 * Settings of this device that apply to every provider, whatever the merchant: whether the
 * contactless upgrade screen is offered while waiting for a card, and whether accessories are
 * checked for updates when they connect.
 */
class ProviderLocalConfiguration {
    var isShowNFCUpgradeScreen: Boolean = false

    var isAccessoryUpdatedCheckEnabled: Boolean = true
}
