package theme

/**
 * Theme attributes the design library reads colours from.
 */
object ThemeAttributes {
    val colorPrimary: Int = android.R.attr.colorPrimary
}
