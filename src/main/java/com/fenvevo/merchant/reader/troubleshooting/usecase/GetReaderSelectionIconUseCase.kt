/*
 * Maps every reader type to the icon shown when choosing a reader. Each type gets its own icon,
 * except the three PIN_PLUS variants, which share one. The when is exhaustive, so it never returns
 * null, and adding a new enum value will not compile until the value is mapped here.
 */
package com.fenvevo.merchant.reader.troubleshooting.usecase

import androidx.annotation.DrawableRes
import com.fenvevo.merchant.reader.R
import com.fenvevo.merchant.reader.models.Reader
import javax.inject.Inject

class GetReaderSelectionIconUseCase @Inject constructor() {

    @DrawableRes
    operator fun invoke(reader: Reader.Type): Int {
        return when (reader) {
            Reader.Type.SOLO -> R.drawable.reader_selection_solo
            Reader.Type.THREE_G -> R.drawable.reader_selection_three_g
            Reader.Type.AIR_LITE -> R.drawable.reader_selection_air_lite
            Reader.Type.AIR -> R.drawable.reader_selection_air
            Reader.Type.PIN_PLUS,
            Reader.Type.PIN_PLUS_LITE,
            Reader.Type.PIN_PLUS_CLESS,
            -> R.drawable.reader_selection_pin_plus
            Reader.Type.SOLO_UL -> R.drawable.reader_selection_solo_lite
        }
    }
}
