/*
 * Turns the start of a hex command string into a readable command name for log lines, with one
 * lookup table per accessory family. Each function takes the first four characters and matches
 * them against uppercase hex keys, so lowercase hex or any unlisted code yields UNKNOWN_COMMAND.
 * The two tables share some codes but name them differently, so the caller must pick the table
 * that fits the accessory family.
 */
package io.mpos.shared.accessories.debug

/**
 * This is the number of leading characters both lookups compare, and every key in the tables is
 * exactly this long.
 */
private const val CLASS_AND_INSTRUCTION_HEX_COUNT = 4

/**
 * This marker is returned for any unmatched code, and AccessoryDataLogger also uses it for
 * families without a table.
 */
const val UNKNOWN_COMMAND = "???"

/**
 * For example, "00A4..." yields the key "00A4" and returns "Select File", and "C0A0..." returns
 * "Start Contactless Transaction".
 */
fun String.asVipaCommandName(): String {
    // take returns at most four characters without throwing, so a short or empty string is
    // compared whole and reaches the else branch.
    return when (this.take(CLASS_AND_INSTRUCTION_HEX_COUNT)) {
        "00A4" -> "Select File"
        "00A5" -> "Stream Upload"
        "00AA" -> "Rename Binary"
        "00AB" -> "Delete Binary"
        "00B0" -> "Read Binary"
        "00B1" -> "Fast File Read"
        "00C0" -> "Get Binary Status"
        "00C3" -> "Find First File"
        "00C4" -> "Find Next File"
        "00CA" -> "Get Data"
        "00D0" -> "Free Space"
        "00D6" -> "Update Binary"
        "00DA" -> "Put Data"

        "C000" -> "Get Contactless Status"
        "C001" -> "Open and Initialise Contactless Reader"
        "C002" -> "Close Contactless Reader"
        "C010" -> "Contactless UI"
        "C0A0" -> "Start Contactless Transaction"
        "C0A1" -> "Continue Contactless Transaction"
        "C0C0" -> "Cancel Contactless Transaction"
        "C0FD" -> "Contactless Passtrough Init / Deinit"
        "C0FE" -> "Contactless Passtrough"

        "C40A" -> "Update Key"
        "C410" -> "Set Security Configuration"
        "C411" -> "Get Security Configuration"
        "C420" -> "Generate MAC"
        "C421" -> "Verify MAC"
        "C422" -> "Generate HMAC"
        "C425" -> "Encrypt Data"
        "C426" -> "Decrypt Data"
        "C500" -> "Generate Session Key"
        "C501" -> "Validate ARS password"
        "C502" -> "Set new ARS password"
        "C506" -> "Get VF Certificate"
        "C507" -> "Store Auxiliary Certificate"
        "C50A" -> "Start NS Authentication"
        "C50B" -> "Finalize NS Authentication"

        "D000" -> "Reset Device"
        "D003" -> "Disconnect"
        "D004" -> "Read V/OS Counters"
        "D005" -> "Dump Logs"
        "D00A" -> "Extended Software Reset Device"
        "D05E" -> "Ux Led Control"
        "D05F" -> "Power Down ICC chip"
        "D060" -> "Card Status"
        "D061" -> "Keyboard Status"
        "D062" -> "Battery Status"
        "D063" -> "Power Management"
        "D064" -> "Log Configuration"
        "D0B1" -> "Read Barcode"
        "D0FF" -> "Abort"
        "D111" -> "Memory Card Read"
        "D112" -> "Memory Card Write"
        "D113" -> "Memory Card Update"
        "D120" -> "I2C Read"
        "D121" -> "I2C Write"
        "D201" -> "Display"
        "D202" -> "Display Text"
        "D203" -> "Request Choice"
        "D204" -> "Get Numeric Data"
        "D205" -> "Display Configuration"
        "D210" -> "Display Bitmap"
        "D214" -> "Manual PAN Entry"
        "D2A1" -> "Print Data"
        "D2A2" -> "Print Bitmap"
        "D2A3" -> "Print Barcode"
        "D2A4" -> "Get Printer Status"
        "D2D0" -> "Select Language"
        "D2E0" -> "Display HTML"
        "D2F1" -> "Get Alphanumeric Data"
        "D2F3" -> "Password Entry"

        "DD10" -> "Get / Set Date Time"
        "DD20" -> "Get SRED Status"
        "DD21" -> "Authenticate"
        "DD22" -> "Authenticate Verify"
        "DD23" -> "Generate RSA Key"
        "DD25" -> "ABSA 9 Digits Authorization"

        "DE01" -> "Get EMV Hash Values"

        "DED1" -> "Start Transaction"
        "DED2" -> "Continue Transaction"
        "DED5" -> "Verify PIN"
        "DED6" -> "Online PIN"
        "DED7" -> "Atomic Verify PIN"
        "DED8" -> "Verify External PIN"
        else -> UNKNOWN_COMMAND
    }
}

/**
 * This is the same lookup for the other family: "00A5" gives "Delete File" here but "Stream
 * Upload" in the table above, and both "D210" and "D2D2" give "Display Image".
 */
fun String.asMiuraCommandName(): String {
    // This table is narrower than the one above, so a code such as "C0A0" that the other table
    // names returns UNKNOWN_COMMAND here.
    return when (this.take(CLASS_AND_INSTRUCTION_HEX_COUNT)) {
        "00A4" -> "Select File"
        "00A5" -> "Delete File"
        "00A6" -> "List Files"
        "00B0" -> "Read Binary"
        "00CA" -> "Get Data (Deprecated)"
        "00D6" -> "Update Binary"
        "00D7" -> "Stream Binary"
        "00DA" -> "Put Data (Deprecated)"
        "D000" -> "Reset Device"
        "D001" -> "Get Configuration"
        "D002" -> "Get Device Info"
        "D010" -> "System Clock"
        "D060" -> "Card Status"
        "D061" -> "Keyboard Status"
        "D062" -> "Battery Status"
        "D063" -> "Printer Status"
        "D0C0" -> "USB Serial Disconnect"
        "D0FF" -> "Abort"
        "D201" -> "Display Text"
        "D204" -> "Get Numeric Data"
        "D205" -> "Get Dynamic Tip"
        "D210" -> "Display Image"
        "D220" -> "Display Media"
        "D230" -> "Buzzer"
        "D25A" -> "Get Secure Pan"
        "D2A1" -> "Print Text (Deprecated)"
        "D2A2" -> "Print Image (Deprecated)"
        "D2A3" -> "Printer Spool Control"
        "D2B0" -> "Configure Image"
        "D2C2" -> "Set CTLS Led"
        "D2D2" -> "Display Image"
        "D2E0" -> "Get Secure Data"
        "DE01" -> "Get Emv Hash Values"
        "DE02" -> "Get Next Transaction Sequence Counter"
        "DEC1" -> "Start Contactless Transaction"
        "DEC2" -> "Get Contactless Hash Values"
        "DED1" -> "Start Transaction"
        "DED2" -> "Continue Transaction"
        "DED6" -> "Online PIN"
        else -> UNKNOWN_COMMAND
    }
}
