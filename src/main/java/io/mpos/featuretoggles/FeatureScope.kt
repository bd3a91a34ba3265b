package io.mpos.featuretoggles

/**
 * Where a feature toggle applies: toggles in DEVELOPMENT are off unless overridden, PRODUCTION
 * toggles follow the backend.
 */
enum class FeatureScope {
    DEVELOPMENT,
    PRODUCTION
}
