package reader.protocol

/** One line of the live cart shown on the reader: its description and its price text. */
class CartLine(val description: String, val calculatedPrice: String)
