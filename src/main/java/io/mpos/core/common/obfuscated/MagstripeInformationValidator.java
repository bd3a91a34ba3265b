/*
 * Checks that magstripe card data carries everything later steps need, in this order: the
 * information object itself, SRED data with its KSN, masked track 2 and a service code. Only the
 * first missing item is reported, as a single error with its own code.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.validator.ValidationError;
import io.mpos.shared.validator.Validator;
import io.mpos.shared.validator.ValidatorContext;

public class MagstripeInformationValidator implements Validator {
    private final MagstripeInformation magstripeInformation;

    public MagstripeInformationValidator(MagstripeInformation magstripeInformation) {
        this.magstripeInformation = magstripeInformation;
    }

    @Override
    public boolean validate(ValidatorContext context) {
        String message;
        int errorCode;

        if (magstripeInformation == null) {
            message = "Magstripe information not present";
            errorCode = ValidationErrorCode.MAGSTRIPE_INFORMATION_MISSING.getCode();
        } else if (magstripeInformation.getSredData() != null && magstripeInformation.getSredKSN() != null) {
            if (magstripeInformation.getMaskedTrack2() != null) {
                if (magstripeInformation.getServiceCode() != null) {
                    return true;
                } else {
                    message = "Service code not present";
                    errorCode = ValidationErrorCode.SERVICE_CODE_MISSING.getCode();
                }
            } else {
                message = "Masked track2 not present";
                errorCode = ValidationErrorCode.MASKED_TRACK2_MISSING.getCode();
            }
        } else {
            message = "SRED data not present";
            errorCode = ValidationErrorCode.SRED_DATA_MISSING.getCode();
        }

        // Every branch that does not return true reaches this point with message and code set, so
        // exactly one error is added per failure.
        context.addError(ValidationError.create(message, errorCode));
        return false;
    }
}
