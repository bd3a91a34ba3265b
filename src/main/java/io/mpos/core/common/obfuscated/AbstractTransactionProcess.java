/*
 * Base for transaction processes that supplies a null-tolerant equality helper and a default for
 * each continue callback of StartableTransactionProcess. Every default here throws
 * MposRuntimeException with PARAMETER_INVALID. A subclass overrides the callbacks it answers, and
 * a call to any other one fails at once instead of being silently dropped.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactionprovider.StartableTransactionProcess;

import java.util.Locale;

public abstract class AbstractTransactionProcess implements StartableTransactionProcess {

    /**
     * Compares two references where either may be null: two nulls are equal, exactly one null is
     * unequal, and otherwise the result comes from a.equals(b), so objectsEqual(null, "x") returns
     * false without calling equals.
     */
    public boolean objectsEqual(Object a, Object b) {
        boolean aNull = (a==null);
        boolean bNull = (b==null);
        boolean bothNull = aNull && bNull;
        boolean oneNull = aNull || bNull;

        // The order of the checks matters, because oneNull is also true when both are null;
        // testing it first would make two nulls compare unequal.
        if (bothNull) {
            return true;
        }
        else if (oneNull) {
            return false;
        }
        else {
            return a.equals(b);
        }

    }


    /**
     * Each default below throws instead of doing nothing, so a caller that uses a selection
     * callback this process has not overridden gets an error rather than a silent no-op.
     */
    @Override
    public void continueCheckingSavingsSelectionWithChecking() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueCheckingSavingsSelectionWithChecking() should not be called in this process.");
    }

    @Override
    public void continueCheckingSavingsSelectionWithSavings() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueCheckingSavingsSelectionWithSavings() should not be called in this process.");
    }

    @Override
    public void continueCreditDebitSelectionWithCredit() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueCreditDebitSelectionWithCredit() should not be called in this process.");
    }

    @Override
    public void continueCreditDebitSelectionWithDebit() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueCreditDebitSelectionWithDebit() should not be called in this process.");
    }

    @Override
    public void continueDccSelectionWithConvertedAmount() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueDccSelectionWithConverted() should not be called in this process.");
    }

    @Override
    public void continueDccSelectionWithOriginalAmount() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueDccSelectionWithOriginal() should not be called in this process.");
    }

    /**
     * The language argument is ignored; the call fails the same way whatever Locale is passed,
     * including null.
     */
    @Override
    public void continueLanguageSelectionWith(Locale language) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueLanguageSelectionWith(Locale language) should not be called in this process.");

    }

    /**
     * The isValid flag is not examined; both true and false lead to the same exception.
     */
    @Override
    public void continueWithCustomerIdentityVerified(boolean isValid) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueWithCustomerIdentityVerified() should not be called in this process.");

    }

    /**
     * The signature bytes and the addText flag are ignored; the call throws before it reads either
     * one.
     */
    @Override
    public void continueWithCustomerSignature(byte[] signature, boolean addText) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueWithCustomerSignature() should not be called in this process.");
    }

    @Override
    public void continueWithCustomerSignatureOnReceipt() {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueWithCustomerSignatureOnReceipt() should not be called in this process.");
    }

    /**
     * The selected application is ignored here, so a subclass that offers application selection
     * must override this method to accept the choice.
     */
    @Override
    public void continueWithSelectedApplication(ApplicationInformation applicationInformation) {
        throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                "Method continueWithSelectedApplication() should not be called in this process.");
    }

}
