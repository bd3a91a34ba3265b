/*
 * Orders applications by ascending index, using defaultIndex when an index is null; with default
 * 0xFF, an application without an index sorts after one with index 3.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultApplicationInformation

class PrimaryIndexComparator(
        private val defaultIndex: Int
) : Comparator<DefaultApplicationInformation> {
    override fun compare(o1: DefaultApplicationInformation, o2: DefaultApplicationInformation) = compareValues(
            o1.index ?: defaultIndex,
            o2.index ?: defaultIndex
    )
}
