package io.mpos.shared.helper;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;

import java.util.List;

/**
 * Checks the arguments handed to a public entry point. Each value is paired with its name by
 * position; the first one that fails throws, naming that parameter.
 */
public final class ParameterValidator {

    private ParameterValidator() {
    }

    public static void checkNull(List<?> values, List<String> names) {
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) == null) {
                throw new MposRuntimeException(ErrorType.PARAMETER_MISSING, "Parameter " + nameAt(names, i) + " must not be null");
            }
        }
    }

    public static void checkNullOrEmpty(List<String> values, List<String> names) {
        for (int i = 0; i < values.size(); i++) {
            String value = values.get(i);
            if (value == null || value.isEmpty()) {
                throw new MposRuntimeException(ErrorType.PARAMETER_MISSING, "Parameter " + nameAt(names, i) + " must not be null or empty");
            }
        }
    }

    private static String nameAt(List<String> names, int index) {
        return names != null && index < names.size() ? names.get(index) : String.valueOf(index);
    }
}
