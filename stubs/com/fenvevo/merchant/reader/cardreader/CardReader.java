// Stand-in (stubs/): the card SDK's card reader, an outside device.
package com.fenvevo.merchant.reader.cardreader;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the card reader, an outside device this build has no access to. It connects at
 * once, presents one test card for every payment and approves the charge with a new transaction
 * code.
 */
public final class CardReader {

    public static final String NAME = "Card reader (stand-in)";

    public static final class Result {
        public final boolean approved;
        public final String transactionCode;
        public final String cardType;
        public final String cardLastDigits;

        Result(boolean approved, String transactionCode, String cardType, String cardLastDigits) {
            this.approved = approved;
            this.transactionCode = transactionCode;
            this.cardType = cardType;
            this.cardLastDigits = cardLastDigits;
        }
    }

    private static final AtomicInteger transactionCounter = new AtomicInteger();

    private boolean connected;

    public synchronized String connect() {
        connected = true;
        return NAME;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void disconnect() {
        connected = false;
    }

    public synchronized Result presentCardAndCharge(BigDecimal amount, String currencyCode) {
        if (!connected) {
            return new Result(false, null, null, null);
        }
        String code = String.format(Locale.ROOT, "T%06d", transactionCounter.incrementAndGet());
        return new Result(true, code, "VISA", "0119");
    }
}
