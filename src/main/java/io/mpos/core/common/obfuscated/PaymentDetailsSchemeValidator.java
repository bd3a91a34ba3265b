/*
 * Requires a known payment scheme. A null scheme yields SCHEME_MISSING and
 * PaymentDetailsScheme.UNKNOWN yields SCHEME_UNKNOWN; either way one error is added before
 * returning false.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class PaymentDetailsSchemeValidator implements Validator {
    private final PaymentDetailsScheme scheme;

    public PaymentDetailsSchemeValidator(PaymentDetailsScheme scheme) {
        this.scheme = scheme;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        String message;
        int errorCode;

        if (scheme == null) {
            message = "Scheme not present";
            errorCode = ValidationErrorCode.SCHEME_MISSING.getCode();
        } else if (scheme != PaymentDetailsScheme.UNKNOWN) {
            return true;
        } else {
            message = "Scheme cannot be unknown";
            errorCode = ValidationErrorCode.SCHEME_UNKNOWN.getCode();
        }

        context.addError(ValidationError.create(message, errorCode));
        return false;
    }
}
