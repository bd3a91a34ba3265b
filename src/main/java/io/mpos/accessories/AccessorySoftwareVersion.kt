package io.mpos.accessories

/**
 * A software version of an accessory, compared part by part (numerically) with other versions of
 * the same kind. Each accessory family splits its version text into parts its own way.
 */
abstract class AccessorySoftwareVersion<T : AccessorySoftwareVersion<T>>(val version: String) {

    abstract fun getVersionParts(): Array<Int>

    fun isLowerThan(other: T): Boolean = compareTo(other) < 0

    fun isGreaterThanOrEqualTo(other: T): Boolean = compareTo(other) >= 0

    private fun compareTo(other: T): Int {
        val mine = getVersionParts()
        val theirs = other.getVersionParts()
        for (i in 0 until maxOf(mine.size, theirs.size)) {
            val difference = mine.getOrElse(i) { 0 } - theirs.getOrElse(i) { 0 }
            if (difference != 0) {
                return difference
            }
        }
        return 0
    }

    override fun toString(): String = version
}
