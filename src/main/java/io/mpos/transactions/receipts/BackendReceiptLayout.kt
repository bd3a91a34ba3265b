/*
 * Turns a SimpleReceipt into an ordered list of printer sections. Each section is built once, when
 * the object is constructed, by reading line items through getText or getFieldValue. Those helpers
 * turn a missing item into empty strings, so a section is never null. Optional parts become
 * Text.NoLine when their item or flag is absent. The fields getter joins the parts in print order,
 * with blank lines between them, and ends with an eject.
 */
package io.mpos.transactions.receipts

import io.mpos.transactions.receipts.AccessoryPrinter.Align
import io.mpos.transactions.receipts.AccessoryPrinter.Size
import io.mpos.transactions.receipts.AccessoryPrinter.Style
import io.mpos.transactions.receipts.PrintLayout.Section
import io.mpos.transactions.receipts.PrintLayout.Section.Text
import io.mpos.transactions.receipts.PrintLayout.Section.Text.LabelValueWithStyle
import io.mpos.transactions.receipts.ReceiptLineItemKey.*

class BackendReceiptLayout(val content: SimpleReceipt) : PrintLayout() {

    // Spread operators flatten the list-valued parts into one sequence. A new list is built on
    // each access, but it reuses the section objects made at construction.
    override val fields: Iterable<Section>
        get() = listOf(
                receiptType,
                *merchantInfo.toTypedArray(),
                Text.BlankLine,
                *transactionInformation.toTypedArray(),
                Text.BlankLine, Text.BlankLine,
                statusText,
                Text.BlankLine, Text.BlankLine,
                *paymentDetails.toTypedArray(),
                Text.BlankLine,
                clearingDetails,
                dccDetails,
                signatureLines,
                identifier,
                duplicate,
                dateTime,
                footer,
                Section.Eject
        )

    // Returns (label, value), with "" standing in for a missing item or a null part of one, so
    // callers can map keys straight to pairs.
    private fun getFieldValue(key: ReceiptLineItemKey): Pair<String, String> {
        val label = content[key]?.label ?: ""
        val value = content[key]?.value ?: ""
        return Pair(label, value)
    }

    private fun getText(key: ReceiptLineItemKey): String {
        return content[key]?.value ?: ""
    }

    // Joins the values with the separator, keeping empty strings. For example, ZIP "10115" and
    // CITY "Berlin" give "10115 Berlin", but with ZIP missing the result is " Berlin".
    private fun joinValues(values: List<ReceiptLineItemKey>, separator: String = " "): String {
        return values.map(this::getText).joinToString(separator = separator)
    }

    private val receiptType = Text.Paragraph(
            text = getText(ReceiptLineItemKey.RECEIPT_TYPE),
            align = Align.CENTER,
            textStyle = Text.TextStyle(
                    style = Style.EMPHASIZE
            )
    )

    // The public name prints large on its own line. The address block is a multi-line centred
    // paragraph, with ZIP and city sharing one line.
    private val merchantInfo = listOf(
            Text.Paragraph(
                    text = getText(ReceiptLineItemKey.MERCHANT_DETAILS_PUBLIC_NAME),
                    align = Align.CENTER,
                    textStyle = Text.TextStyle(
                            size = Size.LARGE
                    )
            ),
            Text.Paragraph(
                    text = listOf(
                            getText(MERCHANT_DETAILS_ADDRESS),
                            joinValues(listOf(MERCHANT_DETAILS_ZIP, MERCHANT_DETAILS_CITY)),
                            getText(MERCHANT_DETAILS_COUNTRY),
                            getText(MERCHANT_DETAILS_CONTACT),
                            getText(MERCHANT_DETAILS_ADDITIONAL_INFORMATION)
                    ),
                    align = Align.CENTER
            )
    )

    private val transactionInfo = listOf(
            Text.Paragraph(
                    text = listOf(
                            TRANSACTION_TYPE,
                            AMOUNT_AND_CURRENCY,
                            SUBJECT
                    ).map(this::getText),
                    align = Align.CENTER,
                    textStyle = Text.TextStyle(size = Size.LARGE)
            )
    )

    // Used when a tip is included. The purchase, tip and total amounts appear as label/value rows
    // between the type and the subject.
    private val transactionInfoWithTip = listOf(
            Text.Paragraph(
                    text = getText(TRANSACTION_TYPE),
                    align = Align.CENTER,
                    textStyle = Text.TextStyle(
                            size = Size.LARGE
                    )
            ),
            Text.LabelValue(
                    pairs = listOf(
                            PURCHASE_AMOUNT_AND_CURRENCY,
                            INCLUDED_TIP_AMOUNT_AND_CURRENCY,
                            TOTAL_AMOUNT_AND_CURRENCY
                    ).map(this::getFieldValue),
                    textStyle = Text.TextStyle(
                            size = Size.LARGE
                    )
            ),
            Text.Paragraph(
                    text = getText(SUBJECT),
                    align = Align.CENTER
            )
    )

    // Used for cashback. The total prints right-aligned, above the purchase and cashback
    // breakdown.
    private val transactionInfoWithCashback = listOf(
            Text.Paragraph(
                    text = getText(TRANSACTION_TYPE),
                    align = Align.CENTER,
                    textStyle = Text.TextStyle(
                            size = Size.LARGE
                    )
            ),
            Text.Paragraph(
                    text = getText(TOTAL_AMOUNT_AND_CURRENCY),
                    align = Align.RIGHT,
                    textStyle = Text.TextStyle(
                            size = Size.LARGE
                    )
            ),
            Text.LabelValue(
                    pairs = listOf(
                            PURCHASE_AMOUNT_AND_CURRENCY,
                            CASHBACK_AMOUNT_AND_CURRENCY
                    ).map(this::getFieldValue),
                    textStyle = Text.TextStyle(
                            size = Size.LARGE
                    )
            ),
            Text.Paragraph(
                    text = getText(SUBJECT),
                    align = Align.CENTER
            )
    )

    // Must be declared after the three variants, because initializers run in order. Tip wins over
    // cashback: if both flags are true, the tip layout is used.
    private val transactionInformation =
            if (content.isTipIncluded) transactionInfoWithTip
            else if (content.isCashbackIncluded) transactionInfoWithCashback else transactionInfo

    private val statusText = Text.Paragraph(
            text = getText(STATUS_TEXT),
            align = Align.CENTER,
            textStyle = Text.TextStyle(
                    size = Size.LARGE
            )
    )

    // Keys with no item are skipped. Each item that is present becomes its own LabelValue section,
    // in the order of allPaymentDetails.
    private val paymentDetails = ReceiptLineItemKey.allPaymentDetails
            .mapNotNull { key -> content[key] }
            .map {
                // Labels print small and values use the default style.
                Text.LabelValue(
                        pairs = listOf(
                                LabelValueWithStyle(it.label, Text.TextStyle(Size.SMALL)) to
                                        LabelValueWithStyle(it.value)
                        )
                )
            }

    // Unlike the payment details, all clearing items that are present share one LabelValue
    // section. If none are present, its pair list is empty.
    private val clearingDetails = Text.LabelValue(
            pairs = ReceiptLineItemKey.allClearingDetails
                    .mapNotNull { key -> content[key] }
                    .map {
                        LabelValueWithStyle(it.label, Text.TextStyle(Size.SMALL)) to
                                LabelValueWithStyle(it.value)
                    }
    )

    // Only the presence of the conversion rate decides whether DCC is shown. A missing converted
    // amount or disclaimer then prints as an empty label and value.
    private val dccDetails =
            if (content[DCC_CONVERSION_RATE] != null) {
                val pairs = listOf(
                        DCC_CONVERTED_AMOUNT_AND_CURRENCY,
                        DCC_CONVERSION_RATE,
                        DCC_DISCLAIMER
                ).map(this::getFieldValue)
                Text.LabelValue(
                        textStyle = Text.TextStyle(Size.SMALL),
                        pairs = pairs
                )
            } else Text.NoLine

    private val signatureLines = if (content.isSignatureLineRequired) Text.Signature else Text.NoLine

    // Checks that the value is non-null, not just that the item exists. An identifier item with a
    // null value prints nothing.
    private val identifier = if (content[IDENTIFIER]?.value != null)
        Text.Paragraph(getText(IDENTIFIER), Align.CENTER) else Text.NoLine

    // Time goes on the label side and date on the value side of a single small row.
    private val dateTime = Text.LabelValue(
            pairs = listOf(
                    Text.LabelValueWithStyle(
                            getText(TIME),
                            Text.TextStyle(Size.SMALL)
                    ) to
                    Text.LabelValueWithStyle(
                            getText(DATE),
                            Text.TextStyle(Size.SMALL)
                    )
            )
    )

    // Always included. If DUPLICATE is absent, this is an empty centred paragraph rather than
    // NoLine.
    private val duplicate = Text.Paragraph(
            text = getText(DUPLICATE),
            align = Align.CENTER
    )

    // getText returns "" for both a missing footer and an empty one, so either case leaves the
    // footer out.
    private val footer = if (getText(RECEIPT_FOOTER) != "")
        Text.Paragraph(
                text = getText(RECEIPT_FOOTER),
                align = Align.CENTER,
                textStyle = Text.TextStyle(Size.MEDIUM)
        ) else Text.NoLine
}
