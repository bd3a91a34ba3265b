package com.fenvevo.base.common.config.model

/**
 * The app and the device it runs on.
 */
data class DeviceInformation(
    val appVersionCode: Int,
    val appVersionName: String,
    val bundleIdentifier: String,
    val deviceId: String,
    val deviceModel: String,
    val deviceManufacturer: String,
    val preferredAbi: String?,
    val systemName: String,
    val systemVersion: String,
)
