/*
 * Accumulates the ValidationError objects that validators report during one run, in insertion
 * order, and hands them to the caller afterwards.
 */
package io.mpos.shared.validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the errors of one validation run.
 */
public class ValidatorContext {

    private final List<ValidationError> mErrors = new ArrayList<>();

    public void addError(ValidationError error) {
        mErrors.add(error);
    }

    public List<ValidationError> getErrors() {
        // Read-only view over the live list.
        return Collections.unmodifiableList(mErrors);
    }

    public boolean hasErrors() {
        return !mErrors.isEmpty();
    }
}
