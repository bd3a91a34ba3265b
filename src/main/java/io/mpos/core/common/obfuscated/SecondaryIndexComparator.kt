/*
 * Orders applications by ascending index, with null replaced by defaultIndex. It follows the same
 * rule as PrimaryIndexComparator but is used for the standard-priority group.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultApplicationInformation

class SecondaryIndexComparator(
        private val defaultIndex: Int
) : Comparator<DefaultApplicationInformation> {
    override fun compare(o1: DefaultApplicationInformation, o2: DefaultApplicationInformation) = compareValues(
            o1.index ?: defaultIndex,
            o2.index ?: defaultIndex
    )
}
