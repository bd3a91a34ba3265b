/*
 * Holds no members; the private constructor prevents instances.
 */
package com.fenvevo.print.contract;

public final class PrintContractConstants {
    private PrintContractConstants() {
    }
}
