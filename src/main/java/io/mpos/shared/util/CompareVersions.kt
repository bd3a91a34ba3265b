/*
 * Decides whether one dotted numeric version is at least another by comparing its parts left to
 * right.
 */
package io.mpos.shared.util

fun isVersionGreaterOrEqual(versionA: String, versionB: String): Boolean {
    require(versionA.isNotEmpty())
    require(versionB.isNotEmpty())

    val partsA = versionA.split('.')
    val partsB = versionB.split('.')

    val minLength = minOf(partsA.size, partsB.size)

    for (i in 0 until minLength) {
        // A non-numeric part makes toInt throw NumberFormatException, and the first differing part
        // decides the result.
        val numA = partsA[i].toInt()
        val numB = partsB[i].toInt()

        if (numA > numB) {
            return true
        } else if (numA < numB) {
            return false
        }
    }

    // When the shared parts are equal, A is lower only if B has a nonzero extra part: 1.2 vs 1.2.0
    // gives true, and 1.2 vs 1.2.1 gives false.
    if (partsA.size != partsB.size) {
        for (remainingPart in partsB.drop(partsA.size)) {
            val remainingNum = remainingPart.toInt()

            if (remainingNum != 0) {
                return false
            }
        }
    }

    return true
}
