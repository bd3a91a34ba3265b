/*
 * Assembles a printable receipt layout as an ordered list of sections, plus a one-line summary of
 * how many of each kind of element went into it. A Builder appends text, label:value, blank-line,
 * image, eject and placeholder sections in call order, and its InfoTextComposition tallies the
 * additions. BuilderForReceipt, obtained from forReceipt, shares that same list and tally and adds
 * receipt-driven blocks by looking up line items on a SimpleReceipt, printing empty strings for
 * missing ones. Calling build on either builder snapshots the list and renders the tally into the
 * fullDescription of a new PrintLayoutFactory.
 */
package io.mpos.transactions.receipts

import io.mpos.logger.logWarn
import io.mpos.transactions.receipts.AccessoryPrinter.Align
import io.mpos.transactions.receipts.PrintLayout.Section
import io.mpos.transactions.receipts.PrintLayout.Section.Text.LabelValue
import io.mpos.transactions.receipts.PrintLayout.Section.Text.LabelValueWithStyle
import io.mpos.transactions.receipts.ReceiptLineItemKey.*
import java.io.File

/**
 * Result of Builder.build. The private constructor means instances come only from a builder, with
 * fields holding the sections in the order they were added and fullDescription the rendered
 * counter string.
 */
class PrintLayoutFactory private constructor(override val fields: Iterable<Section>, val fullDescription: String) : PrintLayout() {

    /**
     * Accumulates sections in call order, and every add method returns the same builder so calls
     * can be chained. One builder can be built repeatedly, and each build captures the sections
     * added so far.
     */
    class Builder {
        /**
         * Shared with the inner BuilderForReceipt, which also appends to it directly, so calls on
         * both builders interleave into one ordered layout.
         */
        private val fields = mutableListOf<Section>()
        /**
         * These counters are bumped as a side effect of adding sections and are only read when
         * build turns them into the description string.
         */
        private val infoTextComposition = InfoTextComposition()

        /**
         * Add a label:value pair to the layout.
         */
        @JvmOverloads
        fun addLabelValue(label: String, value: String, labelStyle: Section.Text.TextStyle = Section.Text.TextStyle.default, valueStyle: Section.Text.TextStyle = Section.Text.TextStyle.default): Builder {
            // A single pair is wrapped in a one-element list so it uses the same LabelValue
            // section type as the multi-pair form.
            fields.add(LabelValue(listOf(LabelValueWithStyle(label, labelStyle) to LabelValueWithStyle(value, valueStyle))))
            infoTextComposition.labelValueCount++
            return this
        }

        /**
         * Add an aligned list of label:value pairs to the layout.
         */
        @JvmOverloads
        fun addLabelValues(values: List<Pair<String, String>>, labelStyle: Section.Text.TextStyle = Section.Text.TextStyle.default, valueStyle: Section.Text.TextStyle = Section.Text.TextStyle.default): Builder {
            // All pairs go into one LabelValue section, so they are laid out together as one
            // block, and every pair gets the same label and value styles.
            fields.add(LabelValue(values.map {
                LabelValueWithStyle(it.first, labelStyle) to LabelValueWithStyle(it.second, valueStyle)
            }))
            // The counter tracks pairs, not sections. Passing three pairs adds one section but
            // raises labelValueCount by three, and an empty list adds an empty section and leaves
            // the count unchanged.
            infoTextComposition.labelValueCount += values.size
            return this
        }

        /**
         * Add a text paragraph to the layout.
         */
        @JvmOverloads
        fun addParagraph(value: String, align: Align = Align.LEFT, textStyle: Section.Text.TextStyle = Section.Text.TextStyle.default): Builder {
            fields.add(Section.Text.Paragraph(value, align, textStyle))
            infoTextComposition.paragraphCount++
            return this
        }

        /**
         * Add a list of text paragraphs to the layout.
         */
        @JvmOverloads
        fun addParagraphs(values: List<String>, align: Align = Align.LEFT, textStyle: Section.Text.TextStyle = Section.Text.TextStyle.default): Builder {
            // Unlike addLabelValues, each string becomes its own Paragraph section, so two strings
            // give two sections and raise paragraphCount by two.
            for (value in values) {
                fields.add(Section.Text.Paragraph(value, align, textStyle))
            }
            infoTextComposition.paragraphCount += values.size
            return this
        }

        /**
         * Add an eject command at this position in the layout.
         */
        fun addEject(): Builder {
            // Ejects are counted like content, so they appear in the description under Ejects.
            fields.add(Section.Eject)
            infoTextComposition.ejectCount++
            return this
        }

        /**
         * Add an empty line to the layout.
         */
        fun addEmptyLine(): Builder {
            // A counted BlankLine, unlike the NoLine placeholder, which is never counted.
            fields.add(Section.Text.BlankLine)
            infoTextComposition.emptyLineCount++
            return this
        }

        /**
         * Add an image file to the layout.
         */
        fun addImage(url: String): Builder {
            // The string is only wrapped in a File here, and nothing at this point checks that the
            // path exists or is readable.
            fields.add(Section.Image(File(url)))
            infoTextComposition.imageCount++
            return this
        }

        /**
         * Add an empty paragraph to the layout, which is useful during layout composition. For example, if
         * you have some optional elements on the receipt that may not be present.
         */
        fun addNoLine(): Builder {
            // No counter is incremented, so placeholders never show up in fullDescription.
            fields.add(Section.Text.NoLine)
            return this
        }

        /**
         * Build the layout object.
         */
        fun build(): PrintLayout {
            // toList copies the mutable list, so sections added after this call do not appear in
            // the returned layout, and the description string is also fixed at this moment.
            return PrintLayoutFactory(fields.toList(), infoTextComposition.toString())
        }

        /**
         * Returns an inner builder bound to this Builder, so receipt-driven additions land in this
         * builder's list and counters.
         */
        @RestrictedPublicApi
        fun forReceipt(receipt: SimpleReceipt): BuilderForReceipt {
            return BuilderForReceipt(receipt)
        }

        /**
         * Every method returns this same instance for chaining. The plain-content methods forward
         * to the outer Builder so the same counters move, while the receipt-specific methods
         * append sections directly.
         */
        @RestrictedPublicApi
        inner class BuilderForReceipt(val receipt: SimpleReceipt) {
            /**
             * Used only as the logging tag for the signature-line warning.
             */
            val tag = "PrintLayout.BuilderForReceipt"
            /**
             * Add a label:value pair to the layout.
             */
            @JvmOverloads
            fun addLabelValue(label: String, value: String, labelStyle: Section.Text.TextStyle = Section.Text.TextStyle.default, valueStyle: Section.Text.TextStyle = Section.Text.TextStyle.default): BuilderForReceipt {
                // Forwarding keeps the outer Builder's counting rules, so the description reflects
                // additions made through either builder.
                this@Builder.addLabelValue(label, value, labelStyle, valueStyle)
                return this
            }

            /**
             * Add an aligned list of label:value pairs to the layout.
             */
            @JvmOverloads
            fun addLabelValues(values: List<Pair<String, String>>, labelStyle: Section.Text.TextStyle = Section.Text.TextStyle.default, valueStyle: Section.Text.TextStyle = Section.Text.TextStyle.default): BuilderForReceipt {
                this@Builder.addLabelValues(values, labelStyle, valueStyle)
                return this
            }

            /**
             * Add a text paragraph to the layout.
             */
            @JvmOverloads
            fun addParagraph(value: String, align: Align = Align.LEFT, textStyle: Section.Text.TextStyle = Section.Text.TextStyle.default): BuilderForReceipt {
                this@Builder.addParagraph(value, align, textStyle)
                return this
            }

            /**
             * Add a list of text paragraphs to the layout.
             */
            @JvmOverloads
            fun addParagraphs(values: List<String>, align: Align = Align.LEFT, textStyle: Section.Text.TextStyle = Section.Text.TextStyle.default): BuilderForReceipt {
                this@Builder.addParagraphs(values, align, textStyle)
                return this
            }

            /**
             * Add an empty line to the layout.
             */
            fun addEmptyLine(): BuilderForReceipt {
                this@Builder.addEmptyLine()
                return this
            }

            /**
             * Add an image file to the layout.
             */
            fun addImage(url: String): BuilderForReceipt {
                this@Builder.addImage(url)
                return this
            }

            /**
             * Add the transaction info, with tip or cashback details where the receipt includes them.
             */
            fun addTransactionInformation(): BuilderForReceipt {
                // Tip is checked before cashback, so a receipt reporting both gets the tip layout
                // and no cashback lines.
                if (receipt.isTipIncluded) {
                    addTransactionInfoWithTip()
                } else if (receipt.isCashbackIncluded) {
                    addTransactionInfoWithCashback()
                } else {
                    addTransactionInfo()
                }

                // Counted once per call, whichever of the three layouts was chosen.
                infoTextComposition.transactionInfoCount++
                return this
            }

            /**
             * Add the merchant info.
             */
            fun addMerchantInfo(): BuilderForReceipt {
                // Produces two centered paragraphs: the public name in large type, then one
                // paragraph whose lines are address, "zip city", country, contact and additional
                // information. Missing items become empty strings rather than being dropped, so
                // with zip 10115 and no city that line reads "10115 " with a trailing space.
                fields.addAll(
                    listOf(
                        Section.Text.Paragraph(
                            getText(MERCHANT_DETAILS_PUBLIC_NAME),
                            Align.CENTER,
                            Section.Text.TextStyle(AccessoryPrinter.Size.LARGE)
                        ),
                        Section.Text.Paragraph(
                            listOf(
                                getText(MERCHANT_DETAILS_ADDRESS),
                                joinValues(listOf(MERCHANT_DETAILS_ZIP, MERCHANT_DETAILS_CITY)),
                                getText(MERCHANT_DETAILS_COUNTRY),
                                getText(MERCHANT_DETAILS_CONTACT),
                                getText(MERCHANT_DETAILS_ADDITIONAL_INFORMATION)
                            ), Align.CENTER
                        )
                    )
                )
                infoTextComposition.merchantInfoCount++
                return this
            }

            /**
             * Add a signature line to the layout.
             *
             * This is only added if the receipt requires a signature line.
             *
             */
            fun addSignatureLines(): BuilderForReceipt {
                // Only receipts that require a signature get the Signature section and a counter
                // increase.
                if (receipt.isSignatureLineRequired) {
                    fields.add(Section.Text.Signature)
                    infoTextComposition.signatureLinesCount++
                } else {
                    // A NoLine placeholder keeps a section at this position. The warning is logged
                    // on every call for receipts without a signature requirement, and
                    // signatureLinesCount stays unchanged.
                    fields.add(Section.Text.NoLine)
                    logWarn(tag, "Attempted to add signature line but was empty.")
                }
                return this
            }

            /**
             * Add the status text of the receipt to the layout.
             */
            fun addStatusText(): BuilderForReceipt {
                // The status paragraph is always added, and a receipt without status text yields
                // an empty large centered paragraph.
                fields.add(
                    Section.Text.Paragraph(
                        getText(STATUS_TEXT),
                        Align.CENTER,
                        Section.Text.TextStyle(AccessoryPrinter.Size.LARGE)
                    )
                )
                infoTextComposition.statusTextCount++
                return this
            }

            /**
             * Add payment related details to the layout.
             *
             */
            fun addPaymentDetails(): BuilderForReceipt {
                // Keys are walked in the order of allPaymentDetails, and mapNotNull skips keys
                // without a line item. Each remaining item becomes its own one-pair LabelValue
                // section with a small label and a default-styled value. If no items are present,
                // nothing is appended, but the counter below still increases.
                fields.addAll(ReceiptLineItemKey.allPaymentDetails.mapNotNull { receipt.getReceiptLineItem(it) }.map {
                    Section.Text.LabelValue(
                        listOf(
                            LabelValueWithStyle(it.label, Section.Text.TextStyle(AccessoryPrinter.Size.SMALL)) to
                                    LabelValueWithStyle(it.value)
                        )
                    )
                })
                infoTextComposition.paymentDetailsCount++
                return this
            }


            /**
             * Add clearing details to the layout.
             *
             */
            fun addClearingDetails(): BuilderForReceipt {
                // In contrast to addPaymentDetails, all present clearing items go into one
                // LabelValue section, so they form a single block. When none are present, the
                // section is still added with an empty pair list.
                fields.add(
                    Section.Text.LabelValue(
                        ReceiptLineItemKey.allClearingDetails.mapNotNull { receipt.getReceiptLineItem(it) }.map {
                            LabelValueWithStyle(it.label, Section.Text.TextStyle(AccessoryPrinter.Size.SMALL)) to
                                    LabelValueWithStyle(it.value)
                        }
                    )
                )
                infoTextComposition.clearingDetailsCount++
                return this
            }

            /**
             * Add the DCC information to the layout.
             *
             */
            fun addDccDetails(): BuilderForReceipt {
                // The conversion rate alone decides the branch. The converted amount and
                // disclaimer are not checked, and if they are missing they become empty label and
                // value pairs.
                if (receipt.getReceiptLineItem(DCC_CONVERSION_RATE) == null) {
                    fields.add(Section.Text.NoLine)
                } else {
                    fields.add(
                        Section.Text.LabelValue(
                            listOf(
                                getFieldValue(DCC_CONVERTED_AMOUNT_AND_CURRENCY),
                                getFieldValue(DCC_CONVERSION_RATE),
                                getFieldValue(DCC_DISCLAIMER)
                            ),
                            Section.Text.TextStyle(AccessoryPrinter.Size.SMALL)
                        )
                    )
                    // Counted only when the DCC block is added, so the NoLine branch leaves
                    // dccDetailsCount unchanged.
                    infoTextComposition.dccDetailsCount++
                }
                return this
            }

            /**
             * Add the time and date of the receipt on one line.
             */
            fun addDateTime(): BuilderForReceipt {
                // Time and date share one line, with time in the label position and date in the
                // value position, both small. Missing values print as empty strings.
                fields.add(
                    LabelValue(
                        listOf(
                            LabelValueWithStyle(getText(TIME), Section.Text.TextStyle(AccessoryPrinter.Size.SMALL)) to
                                    LabelValueWithStyle(getText(DATE), Section.Text.TextStyle(AccessoryPrinter.Size.SMALL))
                        )
                    )
                )
                infoTextComposition.dateTimeCount++
                return this
            }

            /**
             * Add an empty paragraph to the layout.
             */
            fun addNoLine(): BuilderForReceipt {
                this@Builder.addNoLine()
                return this
            }

            /**
             * Add a receipt footer to the layout.
             *
             * If the receipt has no footer text, an empty paragraph is added.
             */
            fun addReceiptFooter(): BuilderForReceipt {
                // Empty footer text, including a missing footer item, yields a NoLine placeholder
                // instead, and neither branch touches a counter.
                if (getText(RECEIPT_FOOTER) != "") {
                    fields.add(
                        Section.Text.Paragraph(
                            getText(RECEIPT_FOOTER),
                            Align.CENTER,
                            Section.Text.TextStyle(AccessoryPrinter.Size.MEDIUM)
                        )
                    )
                } else {
                    fields.add(Section.Text.NoLine)
                }
                return this
            }

            /**
             * Add the receipt type to the layout.
             */
            fun addReceiptType(): BuilderForReceipt {
                // The receipt type is added unconditionally in emphasized style at the default
                // size.
                fields.add(
                    Section.Text.Paragraph(
                        getText(RECEIPT_TYPE),
                        Align.CENTER,
                        Section.Text.TextStyle(style = AccessoryPrinter.Style.EMPHASIZE)
                    )
                )
                infoTextComposition.receiptTypeCount++
                return this
            }

            /**
             * Add an eject command at this position in the layout.
             */
            fun addEject(): BuilderForReceipt {
                this@Builder.addEject()
                return this
            }

            /**
             * Build the layout object.
             */
            fun build(): PrintLayout {
                // Returns the outer build result, which contains sections added through either
                // builder.
                return this@Builder.build()
            }

            /**
             * Default layout when neither tip nor cashback applies: one large centered paragraph
             * whose lines are transaction type, amount and subject.
             */
            private fun addTransactionInfo(): BuilderForReceipt {
                fields.add(
                    Section.Text.Paragraph(
                        listOf(
                            getText(TRANSACTION_TYPE),
                            getText(AMOUNT_AND_CURRENCY),
                            getText(SUBJECT)
                        ),
                        Align.CENTER,
                        Section.Text.TextStyle(AccessoryPrinter.Size.LARGE)
                    )
                )
                return this
            }

            /**
             * Tip layout: the large type heading, then one LabelValue block with purchase,
             * included tip and total amounts in large type, then the subject centered in the
             * default style.
             */
            private fun addTransactionInfoWithTip(): BuilderForReceipt {
                fields.addAll(
                    listOf(
                        Section.Text.Paragraph(
                            getText(TRANSACTION_TYPE),
                            Align.CENTER,
                            Section.Text.TextStyle(AccessoryPrinter.Size.LARGE)
                        ),
                        Section.Text.LabelValue(
                            listOf(
                                getFieldValue(PURCHASE_AMOUNT_AND_CURRENCY),
                                getFieldValue(INCLUDED_TIP_AMOUNT_AND_CURRENCY),
                                getFieldValue(TOTAL_AMOUNT_AND_CURRENCY)
                            ),
                            Section.Text.TextStyle(AccessoryPrinter.Size.LARGE)
                        ),
                        Section.Text.Paragraph(
                            getText(SUBJECT),
                            Align.CENTER
                        )
                    )
                )
                return this
            }

            /**
             * Cashback layout: the type heading, the total right-aligned on its own line, purchase
             * and cashback pairs in one large block, then the subject centered.
             */
            private fun addTransactionInfoWithCashback(): BuilderForReceipt {
                fields.addAll(
                    listOf(
                        Section.Text.Paragraph(
                            getText(TRANSACTION_TYPE),
                            Align.CENTER,
                            Section.Text.TextStyle(AccessoryPrinter.Size.LARGE)
                        ),
                        Section.Text.Paragraph(
                            getText(TOTAL_AMOUNT_AND_CURRENCY),
                            Align.RIGHT,
                            Section.Text.TextStyle(AccessoryPrinter.Size.LARGE)
                        ),
                        // One line using label and values: Purchase 0.90 USD Cashback 0.10 USD
                        Section.Text.LabelValue(
                            listOf(
                                getFieldValue(PURCHASE_AMOUNT_AND_CURRENCY),
                                getFieldValue(CASHBACK_AMOUNT_AND_CURRENCY)
                            ),
                            Section.Text.TextStyle(AccessoryPrinter.Size.LARGE)
                        ),
                        Section.Text.Paragraph(
                            getText(SUBJECT),
                            Align.CENTER
                        )
                    )
                )
                return this
            }

            /**
             * Returns the line item's label and value as a pair, each replaced by an empty string
             * when the key has no item, so a missing key gives ("", "") rather than a skipped row.
             */
            private fun getFieldValue(key: ReceiptLineItemKey): Pair<String, String> {
                return Pair(
                    receipt.get(key)?.label ?: "",
                    receipt.get(key)?.value ?: ""
                )
            }

            /**
             * Joins the values of the given keys with the separator and keeps empty values.
             * Joining ZIP and CITY when both are missing gives a single space.
             */
            private fun joinValues(keys: List<ReceiptLineItemKey>, separator: String = " "): String {
                return keys.joinToString(separator) { getText(it) }
            }

            /**
             * The value text of the line item, or an empty string when the receipt has none for
             * the key. Used wherever a missing item should print as blank instead of being
             * skipped.
             */
            internal fun getText(key: ReceiptLineItemKey) = receipt.get(key)?.value ?: ""

        }

        /**
         * Tallies elements for the layout description. Most counts go up once per builder call,
         * but labelValueCount counts pairs and paragraphCount counts strings, and placeholders and
         * the receipt footer are not counted.
         */
        inner class InfoTextComposition(
            var paragraphCount: Int = 0,
            var labelValueCount: Int = 0,
            var imageCount: Int = 0,
            var barcodeCount: Int = 0,
            var emptyLineCount: Int = 0,

            var receiptTypeCount: Int = 0,
            var merchantInfoCount: Int = 0,
            var transactionInfoCount: Int = 0,
            var statusTextCount: Int = 0,
            var paymentDetailsCount: Int = 0,
            var clearingDetailsCount: Int = 0,
            var dccDetailsCount: Int = 0,
            var signatureLinesCount: Int = 0,
            var dateTimeCount: Int = 0,
            var ejectCount: Int = 0
        ) {

            /**
             * Renders every counter as Name:count followed by a semicolon, in a fixed order. A
             * fresh builder given one paragraph and one empty line gives
             * "Paragraphs:1;LabelValues:0;Images:0;Barcodes:0;EmptyLines:1;" followed by the
             * remaining zero counts.
             */
            override fun toString(): String {
                return "Paragraphs:" + paragraphCount + ";" +
                        "LabelValues:" + labelValueCount + ";" +
                        "Images:" + imageCount + ";" +
                        "Barcodes:" + barcodeCount + ";" +
                        "EmptyLines:" + emptyLineCount + ";" +
                        "ReceiptTypes:" + receiptTypeCount + ";" +
                        "MerchantInformations:" + merchantInfoCount + ";" +
                        "TransactionInformations:" + transactionInfoCount + ";" +
                        "StatusTexts:" + statusTextCount + ";" +
                        "PaymentDetails:" + paymentDetailsCount + ";" +
                        "ClearingDetails:" + clearingDetailsCount + ";" +
                        "DccDetails:" + dccDetailsCount + ";" +
                        "SignatureLines:" + signatureLinesCount + ";" +
                        "DateTimes:" + dateTimeCount + ";" +
                        "Ejects:" + ejectCount + ";"
            }
        }
    }
}
