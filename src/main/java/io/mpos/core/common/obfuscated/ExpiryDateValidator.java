/*
 * Rejects a card whose expiry, read from masked track 2 data, lies before the current month. Each
 * failure adds one error with its own code: missing track 2, missing expiry, missing month or
 * year, or an expiry already passed.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

import java.util.Calendar;

public class ExpiryDateValidator implements Validator {
    private final String maskedTrack2;

    public ExpiryDateValidator(String maskedTrack2) {
        this.maskedTrack2 = maskedTrack2;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        if (maskedTrack2 == null) {
            context.addError(ValidationError.create("Masked track2 not present", ValidationErrorCode.MASKED_TRACK2_MISSING.getCode()));
            return false;
        }

        boolean success = false;
        // A null result from CardHelper ends validation here, before any month or year is parsed.
        String expiryDate = CardHelper.parseExpiryDateFromTrack2(maskedTrack2);
        if (expiryDate == null) {
            context.addError(ValidationError.create("Expiry not present", ValidationErrorCode.EXPIRY_MISSING.getCode()));
            return false;
        }

        String expiryMonthAsString = CardHelper.expiryMonthFromExpiryDate(expiryDate);
        String expiryYearAsString = CardHelper.expiryYearFromExpiryDate(expiryDate);

        if (expiryMonthAsString == null || expiryYearAsString == null) {
            context.addError(ValidationError.create("Expiry year/month not present", ValidationErrorCode.EXPIRY_INVALID.getCode()));
            return false;
        }

        // Integer.valueOf throws NumberFormatException for non-digit text, and this method does
        // not catch it.
        int expiryMonth = Integer.valueOf(expiryMonthAsString);
        int expiryYear = Integer.valueOf(expiryYearAsString);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so the card stays valid through its expiry month
        int currentMonth = calendar.get(Calendar.MONTH);
        // Reduces the current year to two digits so it compares with the card's two-digit year; a
        // year ending in 27 gives 27.
        int currentYear = calendar.get(Calendar.YEAR) % 100;

        // Example: with current year 26 and month index 4 (May), an expiry of 05/26 passes since 5
        // > 4, while 04/26 fails. Any later year passes whatever its month.
        if (expiryYear > currentYear || (expiryYear == currentYear && expiryMonth > currentMonth)) {
            success = true;
        }

        if (!success) {
            context.addError(ValidationError.create("Expiry invalid", ValidationErrorCode.EXPIRY_INVALID.getCode()));
        }

        return success;
    }
}
