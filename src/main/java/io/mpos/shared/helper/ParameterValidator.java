package io.mpos.shared.helper;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;

import java.util.List;

/**
 * Checks the arguments of a public call before any work starts. Values and names are paired by
 * position; the first value that fails decides the message.
 */
public final class ParameterValidator {

    private ParameterValidator() {
    }

    public static void checkNull(List<?> values, List<String> names) {
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) == null) {
                throw new MposRuntimeException(ErrorType.PARAMETER_MISSING, names.get(i) + " should not be null");
            }
        }
    }

    public static void checkNullOrEmpty(List<String> values, List<String> names) {
        for (int i = 0; i < values.size(); i++) {
            String value = values.get(i);
            if (value == null || value.isEmpty()) {
                throw new MposRuntimeException(ErrorType.PARAMETER_MISSING, names.get(i) + " should not be null or empty");
            }
        }
    }
}
