package headerbar

/**
 * Which of title and superscript title is the prominent one; value is the one the
 * titleSuperscriptStyle attribute carries.
 */
sealed class TitleStyle(val value: Int) {
    object Normal : TitleStyle(0)
    object Swapped : TitleStyle(1)

    companion object {
        fun allStyles(): List<TitleStyle> = listOf(Normal, Swapped)
    }
}
