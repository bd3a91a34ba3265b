/*
 * Allows only a plain magnetic-stripe source. Null, fallback and every other source fail, each
 * with its own message and code.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class PaymentDetailsSourceValidator implements Validator {
    private PaymentDetailsSource source;

    public PaymentDetailsSourceValidator(PaymentDetailsSource source) {
        this.source = source;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        if (source == null) {
            context.addError(ValidationError.create("Source not present", ValidationErrorCode.SOURCE_MISSING.getCode()));
            return false;
        }

        // This default message covers every source the switch does not name; only the fallback
        // case overwrites it.
        String message = "Source invalid";
        int errorCode;

        switch (source) {
            // ValidatorFactory sends MAGNETIC_STRIPE_FALLBACK transactions to the magstripe chain
            // that includes this validator, so they stop here with MAGSTRIPE_FALLBACK_NOT_ALLOWED.
            case MAGNETIC_STRIPE_FALLBACK:
                message = "Magstripe fallback not allowed";
                errorCode = ValidationErrorCode.MAGSTRIPE_FALLBACK_NOT_ALLOWED.getCode();
                break;
            case MAGNETIC_STRIPE:
                return true;
            default:
                errorCode = ValidationErrorCode.SOURCE_INVALID.getCode();
                break;
        }

        context.addError(ValidationError.create(message, errorCode));
        return false;
    }
}
