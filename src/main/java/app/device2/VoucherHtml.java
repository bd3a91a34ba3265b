/*
 * Supplies one CSS style block and fixed German HTML bodies for each voucher step: checking,
 * redeeming, entering a code, and the invalid code and invalid QR-code errors. Each body uses only
 * class names declared in styleCss, so a page needs the style block plus one body to look as
 * designed. All strings are compile-time constants, so their order relative to the getters does
 * not matter.
 */
package app.device2;

public abstract class VoucherHtml {
    public static final String getStyleCss() {
        return styleCss;
    }

    public static final String getRedeemingHtml() {
        return redeemingHtml;
    }

    public static final String getInvalidCodeHtml() {
        return invalidCodeHtml;
    }

    public static final String getInvalidQrHtml() {
        return invalidQrHtml;
    }

    public static final String getEnterCodeHtml() {
        return enterCodeHtml;
    }

    /**
     * Defines the classes row, lbl, ctt, err, hdr, msg and bdy. ctt is grey, err is OrangeRed, hdr
     * and msg are enlarged, msg is italic DeepSkyBlue, and bdy makes the default text white.
     */
    private static final String styleCss = "<style>\n"
            + ".row {white-space:nowrap;}\n"
            + ".lbl {min-width: 100px; display: "
            + "inline-block; vertical-align: top; overflow: hidden;}\n"
            + ".ctt {display: inline-block; margin-bottom: 5px; color: grey;}\n"
            + ".err {display: inline-block; margin-bottom: 5px; color: OrangeRed;}\n"
            + ".hdr {font-size: 150%; font-weight: bold; margin-bottom: 5px; "
            +"color: LightGrey}\n"
            + ".msg {font-size: 150%; font-style: italic; "
            + "font-weight: bold; margin-bottom: 5px; color: DeepSkyBlue}\n"
            + ".bdy {color: white;}\n"
            + "</style>";

    /**
     * Progress message shown while a voucher is being checked, in the large blue msg style.
     */
    private static final String checkingHtml = "<body class=\"bdy\">\n"
            + "<div class=\"msg\">"
            + "Gutschein wird geprüft..."
            + "</div>\n"
            + "</body>    ";



    /**
     * Progress message shown while a voucher is being redeemed, in the same msg style.
     */
    private static final String redeemingHtml ="<body class=\"bdy\">\n"
            + "<div class=\"msg\">"
            + "Gutschein wird eingelöst..."
            + "</div>\n"
            + "</body>    ";

    /**
     * Asks for the voucher's retrieval code, to be confirmed with the keyboard's Fertig key.
     */
    private static final String enterCodeHtml= "<body class=\"bdy\">\n"
            + "<div class=\"ctt\">"
            + "Geben Sie den Abrufcode des Gutscheins ein und betätigen dann "
            + "<b>Fertig \u2713</b> auf der Tastatur."
            + "</div>\n"
            + "</body>    ";

    /**
     * Repeats the confirmation instruction below an err heading saying the retrieval code is
     * invalid.
     */
    private static final String invalidCodeHtml = "<body class=\"bdy\">\n"
            + "<div class=\"err\"><b>Der Abrufcode ist ungültig</b></div>\n"
            + "<div class=\"ctt\">"
            + "Korrigieren Sie die Eingabe und betätigen dann "
            + "<b>Fertig \u2713</b> auf der Tastatur."
            + "</div>\n"
            + "</body>    ";

    /**
     * Shown for an invalid QR code, asking the user to scan the voucher's code again.
     */
    private static final String invalidQrHtml = "<body class=\"bdy\">\n"
            + "<div class=\"err\"><b>Der QR-Code ist ungültig</b></div>\n"
            + "<div class=\"ctt\">"
            + "Scannen Sie den QR-Code des Gutscheins erneut"
            + "</div>\n</body>    ";

    public static final String getCheckingHtml() {
        return checkingHtml;
    }
}
