/*
 * Builds a PrintingBoundary that reports its progress to the given listener.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactionprovider.PrintingProcessListener

interface PrintingBoundaryFactory {

    fun create(processListener: PrintingProcessListener): PrintingBoundary
}
