package io.mpos.shared.provider.di.module

import io.mpos.cache.MemoryCache
import io.mpos.featuretoggles.FeatureToggle

/**
 * Stubbed feature toggle cache for release builds.
 *
 * This cache always returns `false` for any feature toggle lookup.
 * No-op put/remove operations and an empty map.
 */
internal class ReleaseFeatureTogglesManagerModule : MemoryCache<FeatureToggle, Boolean> {

    /**
     * Returns `false` for any [key].
     *
     * @param key The feature toggle identifier to look up.
     * @return Always returns `false`.
     */
    override fun get(key: FeatureToggle): Boolean = false

    /**
     * Returns `false` for any [key].
     *
     * @param key The feature toggle identifier to look up.
     * @return Always returns `false`.
     */
    override suspend fun getSafe(key: FeatureToggle): Boolean = false

    /**
     * No-op: values are not cached in release.
     *
     * @param key Feature toggle identifier (ignored).
     * @param value Value to cache (ignored).
     */
    override fun put(key: FeatureToggle, value: Boolean) {}

    /** No-op: values are not cached in release. */
    override suspend fun putSafe(key: FeatureToggle, value: Boolean) {}

    /**
     * Returns `false` immediately without invoking [block].
     *
     * @param key The feature toggle identifier to look up.
     * @param block Ignored.
     * @return Always returns `false`.
     */
    override fun getOrPut(key: FeatureToggle, block: () -> Boolean): Boolean = false

    /**
     * Returns `false` immediately without invoking [block].
     *
     * @param key The feature toggle identifier to look up.
     * @param block Ignored.
     * @return Always returns `false`.
     */
    override suspend fun getOrPutSafe(key: FeatureToggle, block: () -> Boolean): Boolean = false

    /** No-op: nothing stored to remove. */
    override fun remove(key: FeatureToggle) {}

    /** No-op: nothing stored to remove. */
    override suspend fun removeSafe(key: FeatureToggle) {}

    /**
     * Returns an empty map; nothing is ever cached here.
     *
     * @return An empty [Map].
     */
    override fun toMap(): Map<FeatureToggle, Boolean> = emptyMap()
}
