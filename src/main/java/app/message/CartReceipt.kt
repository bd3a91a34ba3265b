/*
 * Builds the byte payload for a live cart display command. The cart lines, or an empty-cart label
 * when there are none, are described as a tree of nested tag-length-value elements written as hex
 * text. A small builder DSL creates a Document whose children are added in call order. Rendering
 * walks that tree depth-first, and each container writes its tag and its children's byte length
 * before the children. toBytes wraps the rendered hex in a length header and converts it to bytes.
 */
package app.message

import cardreader.CommandType
import encoding.VarLength
import reader.protocol.CartLine
import reader.protocol.ResultCallback
import util.HexFormatter

class CartReceipt(
    private val emptyCartLabel: String,
    private val totalLabel: String,
    private val cartRepresentation: List<CartLine>,
    callback: ResultCallback
) : Message2(CommandType.LiveCart, callback) {

    /**
     * The hex content has two characters per byte, so halving its length gives the byte count used
     * in both length fields; for 40 bytes of content the first field carries 44 and the second
     * carries 40.
     */
    fun toBytes(): ByteArray {
        val content = when (cartRepresentation.isEmpty()) {
            true -> renderEmptyCart()
            false -> renderCartItems()
        }

        val encodedDataLength = content.length / 2
        val payload =
            HexFormatter.intToHex(encodedDataLength + 4, 2) + // Total length including the following 4 bytes
                "0001" +
                "17" +
                HexFormatter.intToHex(encodedDataLength, 2) + // Encoded data length
                "${content}"

        return HexFormatter.stringToBytes(payload)
    }

    /**
     * Runs the builder lambda against a new Document, so calls such as addResetStyle and
     * textBlocks inside it add top-level children in the order they appear.
     */
    private fun tlv(initializer: Document.() -> Unit): Document = Document().apply(initializer)

    /**
     * Each cart line becomes two text blocks, description then price, both at font size 214, with
     * the price's font aligned to the end. After all lines come a separator block at size 208 and
     * the total label at size 240. Only the Document's children are rendered, so its empty tag and
     * length never reach the output.
     */
    private fun renderCartItems(): String {
        return tlv {
            // Reset style is added before default style, and both come before the E0 block, which
            // fixes their order in the content.
            addResetStyle()
            addDefaultStyle()
            textBlocks {
                cartRepresentation.forEachIndexed { _, line ->
                    singleTextBlock {
                        addText(line.description)
                        setAlignment(Alignment.START)
                        setFontAlignment(Alignment.START)
                        setFontSize(214)
                    }
                    singleTextBlock {
                        addText(line.calculatedPrice)
                        setAlignment(Alignment.START)
                        setFontAlignment(Alignment.END)
                        setFontSize(214)
                    }
                }
                singleTextBlock {
                    addText("____________________________________")
                    setAlignment(Alignment.START)
                    setFontAlignment(Alignment.START)
                    setFontSize(208)
                }
                singleTextBlock {
                    addText(totalLabel)
                    setAlignment(Alignment.START)
                    setFontAlignment(Alignment.START)
                    setFontSize(240)
                }
            }
        }.renderChildren()
    }

    /**
     * Produces reset style, default style, then one E0 block holding a single E1 with only a text
     * element; no alignment or font size elements are written for it.
     */
    private fun renderEmptyCart(): String {
        return tlv {
            addResetStyle()
            addDefaultStyle()
            textBlocks {
                singleTextBlock {
                    addText(emptyCartLabel)
                }
            }
        }.renderChildren()
    }

    /**
     * Base of the element tree; each subclass writes its tag and value as hex text onto the shared
     * builder.
     */
    abstract class Element(val tag: String) {
        abstract fun appendTo(builder: StringBuilder)
    }

    abstract class Container(tag: String) : Element(tag) {
        val children: ArrayList<Element> = arrayListOf()

        /**
         * The children are rendered first so their byte count is known. That count is written with
         * VarLength ahead of them, so each nested container carries the total size of everything
         * inside it.
         */
        override fun appendTo(builder: StringBuilder) {
            val content = this.renderChildren()
            val length = HexFormatter.bytesToHex(VarLength.encode(content.length / 2))

            with(builder) {
                append(tag)
                append(length)
                append(content)
            }
        }

        /**
         * Runs init before storing the child, so the child is fully built when added; children
         * render in the order they were added.
         */
        fun <T : Element> addChild(tag: T, init: (T) -> Unit): T {
            init(tag)
            children.add(tag)
            return tag
        }

        fun renderChildren(): String {
            return StringBuilder().run {
                children.forEach { it.appendTo(this) }
                toString()
            }
        }

        /**
         * Unlike renderChildren, this includes the container's own tag and length.
         */
        override fun toString(): String {
            return StringBuilder().run {
                appendTo(this)
                toString()
            }
        }
    }

    class Document : Container("") {
        fun textBlocks(init: TextBlocks.() -> Unit): TextBlocks {
            return addChild(TextBlocks(), init)
        }

        fun addDefaultStyle(): Boolean {
            return children.add(DefaultStyle())
        }

        fun addResetStyle(): Boolean {
            return children.add(ResetStyle())
        }
    }

    class TextBlocks : Container("E0") {
        fun singleTextBlock(init: SingleTextBlock.() -> Unit): SingleTextBlock {
            return addChild(SingleTextBlock(), init)
        }
    }

    class SingleTextBlock : Container("E1") {
        fun addText(text: String): Boolean {
            return children.add(TextTag(text))
        }

        fun setAlignment(alignment: Alignment): Boolean {
            return children.add(AlignmentTag(alignment))
        }

        fun setFontAlignment(alignment: Alignment): Boolean {
            return children.add(FontAlignmentTag(alignment))
        }

        fun setFontSize(size: Int): Boolean {
            return children.add(FontSizeTag(size))
        }
    }

    /**
     * Writes the tag, a one-byte length of 01, and a single 00 value byte.
     */
    class DefaultStyle : Element("C1") {
        override fun appendTo(builder: StringBuilder) {
            with(builder) {
                append(tag)
                append("01")
                append("00")
            }
        }
    }

    class ResetStyle : Element("C0") {
        override fun appendTo(builder: StringBuilder) {
            with(builder) {
                append(tag)
                append("01")
                append("00")
            }
        }
    }

    /**
     * Converts the text to hex and writes its byte count ahead of it as a single length byte via
     * encodeByte. It uses the same tag C0 as ResetStyle but is only ever placed inside an E1 block
     * here.
     */
    class TextTag(private val text: String) : Element("C0") {
        override fun appendTo(builder: StringBuilder) {
            val content = HexFormatter.textToHex(text)

            with(builder) {
                append(tag)
                append(HexFormatter.encodeByte(content.length / 2))
                append(content)
            }
        }
    }

    class AlignmentTag(private val alignment: Alignment) : Element("C5") {
        override fun appendTo(builder: StringBuilder) {
            with(builder) {
                append(tag)
                append("01")
                append(alignment.code)
            }
        }
    }

    class FontAlignmentTag(private val alignment: Alignment) : Element("C7") {
        override fun appendTo(builder: StringBuilder) {
            with(builder) {
                append(tag)
                append("01")
                append(alignment.code)
            }
        }
    }

    /**
     * The size is written as one value byte after a length of 01, so it has to fit in a byte; the
     * sizes used here, 208 to 240, do.
     */
    class FontSizeTag(private val size: Int) : Element("C6") {
        override fun appendTo(builder: StringBuilder) {
            with(builder) {
                append(tag)
                append("01")
                append(HexFormatter.encodeByte(size))
            }
        }
    }

    /**
     * Each code is written as the single value byte of an alignment or font alignment element.
     */
    enum class Alignment(val code: String) {
        CENTERED("00"),
        START("01"),
        END("02")
    }

    companion object
}
