/*
 * Carries display text lines, footer text and an HTML type. A nested builder creates it, and the
 * builder's footer defaults to an empty string.
 */
package io.mpos.shared.accessories.modules

internal data class DisplayHtmlData(
    private val textInternal: List<String>?,
    val footerText: String,
    val htmlType: DisplayHtmlDataType,
) {
    /**
     * This property is declared in the class body, so data-class equals and hashCode use
     * textInternal's list contents, not this array.
     */
    val text: Array<String>? = textInternal?.toTypedArray()

    internal class Builder(
        private val text: Array<String>?,
        private val typeHtml: DisplayHtmlDataType
    ) {
        private var footerText = ""

        fun setFooterText(footerText: String): Builder {
            this.footerText = footerText
            return this
        }

        fun build(): DisplayHtmlData {
            return DisplayHtmlData( text?.toList(), footerText, typeHtml)
        }
    }
}
