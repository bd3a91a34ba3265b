/*
 * Describes a receipt print layout as an ordered iterable of sections and builds a text summary of
 * it. The summary comes from fullDescription when the layout is a PrintLayoutFactory. Otherwise it
 * is built by counting each kind of section in fields. Sections form a sealed hierarchy of text
 * variants, images and eject, so the counting `when` must gain a branch whenever a new subtype is
 * added.
 */
package io.mpos.transactions.receipts

import java.io.File

abstract class PrintLayout {

    abstract val fields: Iterable<Section>

    val description: String
        get() = if (this is PrintLayoutFactory) {
            this.fullDescription
        } else {
            simpleDescription
        }

    /**
     * Walks fields once and counts each section kind; NoLine is ignored and Barcodes is always
     * written as 0. For example, two paragraphs and one blank line give
     * "Paragraphs:2;LabelValues:0;Images:0;Barcodes:0;EmptyLines:1;Eject:0;Signature:0".
     */
    private val simpleDescription: String
        get() {
            var paragraphs = 0
            var labelValues = 0
            var images = 0
            var emptyLines = 0
            var eject = 0
            var signature = 0

            this.fields.forEach {
                when (it) {
                    is Section.Text.Paragraph -> paragraphs++
                    is Section.Text.LabelValue -> labelValues++
                    is Section.Text.BlankLine -> emptyLines++
                    is Section.Image -> images++
                    is Section.Eject -> eject++
                    is Section.Text.Signature -> signature++
                    is Section.Text.NoLine -> Unit
                }
            }
            return "Paragraphs:$paragraphs;" +
                    "LabelValues:$labelValues;" +
                    "Images:$images;" +
                    "Barcodes:0;" +
                    "EmptyLines:$emptyLines;" +
                    "Eject:$eject;" +
                    "Signature:$signature"

        }

    sealed class Section {

        sealed class Text : Section() {

            /**
             * Defaults to medium size and normal style; as a data class, a fresh TextStyle()
             * equals TextStyle.default.
             */
            data class TextStyle(val size: AccessoryPrinter.Size = AccessoryPrinter.Size.MEDIUM,
                                 val style: AccessoryPrinter.Style = AccessoryPrinter.Style.NORMAL) {
                companion object {
                    val default = TextStyle()
                }
            }

            data class Paragraph(val text: List<String>, val align: AccessoryPrinter.Align = AccessoryPrinter.Align.LEFT, val textStyle: TextStyle = TextStyle()) : Text() {


                /**
                 * Splits text with lines(), so "A\nB" becomes a paragraph of two lines.
                 */
                constructor(text: String, align: AccessoryPrinter.Align = AccessoryPrinter.Align.LEFT, textStyle: TextStyle = TextStyle()) : this(
                        text.lines()

                        , align, textStyle)

            }

            data class LabelValue(val pairs: List<Pair<LabelValueWithStyle, LabelValueWithStyle>>) : Text() {

                /**
                 * Both label and value take textStyle.
                 */
                constructor(left: String, right: String, commonStyle: TextStyle) : this(listOf(Pair(left, right)), commonStyle)

                /**
                 * Gives the one textStyle to both the label and the value of every pair, keeping
                 * pair order.
                 */
                constructor(pairs: List<Pair<String, String>>, textStyle: TextStyle) : this(
                        pairs.map { (key, value) -> Pair(LabelValueWithStyle(key, textStyle), LabelValueWithStyle(value, textStyle)) }
                )
            }

            data class LabelValueWithStyle(val value: String, val textStyle: TextStyle = TextStyle())

            object BlankLine : Text()

            object Signature : Text()

            object NoLine : Text()
        }

        data class Image(val file: File) : Section()

        object Eject : Text()
    }

}
