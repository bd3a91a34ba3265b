/*
 * Runs a process as a series of steps, holding at most one current step at a time and passing
 * abort queries on to it. Subclasses call attachStep and detachStep as the step changes, and both
 * log the change. canBeAborted and requestAbort delegate only when the attached step implements
 * AbortableStep. start may be called once, and reset must clear the flag before it can be called
 * again.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.transactionprovider.StartableTransactionProcess;

public abstract class AbstractStepProcess implements AbortableStep, StartableTransactionProcess {

    protected final ProcessLogger logger;
    protected ProcessStep currentStep;
    protected boolean started;

    protected void reset() {
        // Clearing both fields lets start be called again without throwing.
        currentStep = null;
        started = false;
    }


    protected void attachStep(ProcessStep step) {
        logger.log(String.format("attach step '%s'", step));
        this.currentStep = step;
    }


    protected void detachStep() {
        logger.log(String.format("detach step '%s'", currentStep));
        this.currentStep = null;
    }


    public AbstractStepProcess(String processName) {

        this.logger = new ProcessLogger(processName);
    }


    @Override
    public boolean canBeAborted() {
        // Reading the field once into a local makes the instanceof check and the delegated call
        // use the same step, even if the field is replaced in between.
        ProcessStep step = this.currentStep;
        if (step instanceof AbortableStep) {

            return ((AbortableStep)step).canBeAborted();
        }

        // Returns false when no step is attached or when the step cannot be aborted.
        return false;
    }

    @Override
    public boolean requestAbort() {
        ProcessStep step = this.currentStep;
        if (step instanceof AbortableStep) {

            return ((AbortableStep)step).requestAbort();
        }

        // A request made while no abortable step is attached is refused rather than queued.
        return false;
    }


    @Override
    public synchronized void start() {
        // Because the method is synchronized, two concurrent callers cannot both see started as
        // false; every later call throws until reset runs.
        if (this.started) {

            throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, String.format("Process step '%s' already started", getClass().getSimpleName()));
        }

        this.started = true;

    }

}
