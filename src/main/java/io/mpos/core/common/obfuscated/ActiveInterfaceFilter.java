/*
 * Narrows a set of card interfaces to those the processing options allow. It returns a new set and
 * leaves the input unchanged. Each interface is checked against one or two payment-detail sources.
 * Magstripe passes if plain or fallback magstripe is allowed, ICC passes if ICC is allowed, and
 * NFC passes if either contactless magstripe or contactless ICC is allowed.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface;
import io.mpos.shared.provider.ProcessingOptionsContainer;

import java.util.EnumSet;

public class ActiveInterfaceFilter {

    /**
     * The result is always a subset of the input, and an empty input gives an empty set. Example:
     * an input of MAGSTRIPE and NFC, with only ICC and NFC_ICC allowed, gives just NFC.
     */
    public static EnumSet<ActiveInterface> filterActiveInterfaces(ProcessingOptionsContainer processingOptionsContainer, EnumSet<ActiveInterface> activeInterfaces) {
        EnumSet<ActiveInterface> resultingActiveInterface = EnumSet.noneOf(ActiveInterface.class);
        for (ActiveInterface activeInterface: activeInterfaces) {
            // The switch has no default, so any interface value other than these three is left out
            // of the result.
            switch (activeInterface) {
                case MAGSTRIPE:
                    if (isMagstripeAllowed(processingOptionsContainer)) {
                        resultingActiveInterface.add(ActiveInterface.MAGSTRIPE);
                    }
                    break;

                case ICC:
                    if (isIccAllowed(processingOptionsContainer)) {
                        resultingActiveInterface.add(ActiveInterface.ICC);
                    }
                    break;

                case NFC:
                    if (isNfcAllowed(processingOptionsContainer)) {
                        resultingActiveInterface.add(ActiveInterface.NFC);
                    }
                    break;
            }
        }
        return resultingActiveInterface;
    }

    private static boolean isMagstripeAllowed(ProcessingOptionsContainer processingOptionsContainer) {
        return (processingOptionsContainer.isSourceAllowed(PaymentDetailsSource.MAGNETIC_STRIPE) || processingOptionsContainer.isSourceAllowed(PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK));
    }

    private static boolean isIccAllowed(ProcessingOptionsContainer processingOptionsContainer) {
        return processingOptionsContainer.isSourceAllowed(PaymentDetailsSource.ICC);
    }

    private static boolean isNfcAllowed(ProcessingOptionsContainer processingOptionsContainer) {
        return (processingOptionsContainer.isSourceAllowed(PaymentDetailsSource.NFC_MAGSTRIPE) || processingOptionsContainer.isSourceAllowed(PaymentDetailsSource.NFC_ICC));
    }
}
