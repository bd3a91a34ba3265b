package io.mpos.shared.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a chain of validators in the order they were added. With failFast, the run stops at the
 * first validator that fails.
 */
public class ValidationExecutor {

    private final List<Validator> mValidators = new ArrayList<>();
    private boolean mFailFast;
    private ValidatorContext mContext = new ValidatorContext();

    private ValidationExecutor() {
    }

    public static ValidationExecutor create() {
        return new ValidationExecutor();
    }

    public ValidationExecutor failFast() {
        mFailFast = true;
        return this;
    }

    public ValidationExecutor with(Validator validator) {
        mValidators.add(validator);
        return this;
    }

    /**
     * @return true when every validator passed
     */
    public boolean validate() {
        mContext = new ValidatorContext();
        boolean valid = true;
        for (Validator validator : mValidators) {
            if (!validator.validate(mContext)) {
                valid = false;
                if (mFailFast) {
                    break;
                }
            }
        }
        return valid;
    }

    public List<ValidationError> getErrors() {
        return mContext.getErrors();
    }

    public ValidatorContext getContext() {
        return mContext;
    }
}
