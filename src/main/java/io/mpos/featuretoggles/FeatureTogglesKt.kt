/*
 * Gives any FeatureToggle its featureName as a description; Java callers reach it through
 * FeatureTogglesKt.
 */
@file:JvmName("FeatureTogglesKt")

package io.mpos.featuretoggles

fun FeatureToggle.describeFeature(): String = featureName()
