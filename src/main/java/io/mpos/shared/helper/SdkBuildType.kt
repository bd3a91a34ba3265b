package io.mpos.shared.helper

/**
 * Whether the SDK runs as a debug build.
 */
class SdkBuildType(val isDebugBuild: Boolean)
