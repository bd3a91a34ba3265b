package io.mpos.transactions.parameters.validation;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;

/**
 * Checks on the values integrators put into transaction parameters.
 */
public final class ParametersValidationUtils {

    /**
     * The longest custom identifier that is sent to the backend.
     */
    public static final int CUSTOM_IDENTIFIER_MAX_LENGTH = 128;

    private ParametersValidationUtils() {
    }

    /**
     * A custom identifier may be left out (null); otherwise it must be at most
     * CUSTOM_IDENTIFIER_MAX_LENGTH characters without control characters.
     *
     * @throws MposRuntimeException with PARAMETER_INVALID when the identifier is not valid
     */
    public static void assertValidCustomIdentifier(String customIdentifier) {
        if (customIdentifier == null) {
            return;
        }
        if (customIdentifier.length() > CUSTOM_IDENTIFIER_MAX_LENGTH) {
            throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                    "'customIdentifier' must not be longer than " + CUSTOM_IDENTIFIER_MAX_LENGTH + " characters");
        }
        for (int i = 0; i < customIdentifier.length(); i++) {
            if (Character.isISOControl(customIdentifier.charAt(i))) {
                throw new MposRuntimeException(ErrorType.PARAMETER_INVALID, "'customIdentifier' must not contain control characters");
            }
        }
    }
}
