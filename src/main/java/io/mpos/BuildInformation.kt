/*
 * Loads build metadata once from the classpath resource BuildInformation.properties and exposes
 * each entry as a constant, so a missing resource or key fails when the object is first accessed.
 */
package io.mpos

import java.util.Properties

internal object BuildInformation {

    private val properties: Properties

    /**
     * This block is declared before the constants, so it runs first and they can read the loaded
     * properties.
     */
    init {
        properties = Properties()
        BuildInformation::class.java.getResourceAsStream("/BuildInformation.properties").use { properties.load(it) }
    }

    @JvmField
    internal val BUILD: String = properties["BUILD"] as String
    @JvmField
    internal val VERSION_NUMBER: String = properties["VERSION_NUMBER"] as String
    @JvmField
    internal val VERSION_CODE = Integer.parseInt(properties["VERSION_CODE"] as String)
    @JvmField
    internal val VERSION_NAME: String = properties["VERSION_NAME"] as String

}
