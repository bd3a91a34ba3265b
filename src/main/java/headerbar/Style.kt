package headerbar

import androidx.annotation.DrawableRes
import design.R

/**
 * The header bar's navigation kind; value is the one the headerBarStyle attribute carries.
 */
enum class Style(val value: Int, @DrawableRes val iconRes: Int) {
    Navigational(0, R.drawable.sumup_ic_header_back),
    Closable(1, R.drawable.sumup_ic_header_close),
    BackToHome(2, R.drawable.sumup_ic_header_home),
}
