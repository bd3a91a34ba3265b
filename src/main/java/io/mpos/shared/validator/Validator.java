package io.mpos.shared.validator;

/**
 * One check. Returns true when it passes; on failure it adds a {@link ValidationError} to the
 * context and returns false.
 */
public interface Validator {
    boolean validate(ValidatorContext context);
}
