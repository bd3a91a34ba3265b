/*
 * Reports JVM heap figures as decimal byte-count strings, where used memory is the current heap
 * total minus its free part.
 */
package io.mpos.core.common.obfuscated

object MemoryStats {

    private val runtime = Runtime.getRuntime()

    fun getUsedMemory(): String {
        return (runtime.totalMemory() - runtime.freeMemory()).toString()
    }

    fun getFreeMemory(): String {
        return runtime.freeMemory().toString()
    }

}
