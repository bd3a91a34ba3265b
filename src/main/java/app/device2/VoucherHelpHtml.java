/*
 * Holds two fixed German HTML body fragments, a FareLink timeout notice and a voucher help page,
 * returned by static getters. Their class names bdy, err, ctt and hdr are those defined in
 * VoucherHtml's style block. All fields are compile-time constant strings, so declaring the
 * getters above them is harmless.
 */
package app.device2;

public abstract class VoucherHelpHtml {

    public static final String getTimeoutHtml() {
        return timeoutHtml;
    }

    /**
     * Tells the user that FareLink is disrupted, to wait a moment and then restart the process.
     * The heading uses the err class.
     */
    private static final String timeoutHtml = "<body class=\"bdy\">\n"
            + "<div class=\"err\"><b>FareLink Zeitüberschreitung</b></div>\n"
            + "<div class=\"ctt\">" +
            "FareLink ist gestört. Warten Sie einen Moment. "
            + "Danach können Sie den Vorgang erneut starten."
            + "</div>\n</body>    ";

    public static final String getHelpHtml() {
        return helpHtml;
    }

    /**
     * Explains entering the retrieval code under Code, or scanning the QR code with Scan and
     * cancelling with X. It also says the voucher must be redeemed before the trip starts, or the
     * trip cannot be billed.
     */
    private static final String helpHtml = "<body class=\"bdy\">\n"
            + "<div class=\"hdr\">Gutscheine/Voucher</div>\n"
            + "<ul style=\"color:Grey\">\n"
            + "<li>Geben Sie den Abrufcode bei <b>Code</b> ein</li>\n"
            + "<i>oder</i>\n"
            + "<li>Betätigen Sie <b>Scan</b> um den QR-Code zu scannen. "
            + "Sie können den Scanvorgang "
            + "mit <b>X</b> abbrechen</li>\n"
            + "</ul>\n"
            + "<div class=\"ctt\">\n"
            + "Vor Antritt der Fahrt muss der Gutschein eingelöst werden. "
            + "Betätigen Sie <b>Gutschein einlösen</b>. "
            + "Die Fahrt kann nur abgerechnet "
            + "werden, wenn der Gutschein <b>VOR</b> Fahrtbeginn erfolgreich "
            + "eingelöst wird.\n"
            + "</div>\n"
            + "</body>";
}
