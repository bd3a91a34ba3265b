/*
 * Returns a fresh ReceiptPrintingHelperStub on every get(), while create() always hands back one
 * shared factory instance.
 */
package com.fenvevo.print.contract;

import dagger.internal.Factory;

public final class ReceiptPrintingHelperStub_Factory implements Factory<ReceiptPrintingHelperStub> {

    /**
     * Holder class: INSTANCE is built when create() first touches it.
     */
    public static final class InstanceHolder {
        private static final ReceiptPrintingHelperStub_Factory INSTANCE = new ReceiptPrintingHelperStub_Factory();

        private InstanceHolder() {
        }
    }

    public static ReceiptPrintingHelperStub_Factory create() {
        return InstanceHolder.INSTANCE;
    }

    public static ReceiptPrintingHelperStub newInstance() {
        return new ReceiptPrintingHelperStub();
    }

    @Override
    public ReceiptPrintingHelperStub get() {
        return newInstance();
    }
}
