/*
 * Accepts a magstripe service code only when it allows goods and services, does not signal a chip
 * and does not demand a PIN. A null code gives SERVICE_CODE_MISSING, and any other rejected code
 * gives SERVICE_CODE_INVALID.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.MagstripeServiceCode;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class MagstripeServiceCodeValidator implements Validator {
    private final MagstripeServiceCode serviceCode;

    public MagstripeServiceCodeValidator(MagstripeServiceCode serviceCode) {
        this.serviceCode = serviceCode;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        String message;
        int errorCode;

        if (serviceCode == null) {
            message = "Service code not present";
            errorCode = ValidationErrorCode.SERVICE_CODE_MISSING.getCode();
        } else if (serviceCode.serviceCodeIndicatesGoodsAndServicesAllowed() && !serviceCode.serviceCodeIndicatesChipPresent() && !serviceCode.serviceCodeIndicatesPINRequired()) {
            return true;
        } else {
            message = "Service code invalid";
            errorCode = ValidationErrorCode.SERVICE_CODE_INVALID.getCode();
        }

        context.addError(ValidationError.create(message, errorCode));
        return false;
    }
}
