package io.mpos.shared.provider.configuration;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;

import java.util.HashSet;
import java.util.Set;

import kotlin.Pair;

/**
 * Holds a configuration's values; the online and offline configurations differ only in where the
 * values come from.
 */
public abstract class AbstractConfiguration implements Configuration {

    private ProcessingOptionsContainer processingOptionsContainer;
    private Set<WhitelistAccessory> whitelistAccessories = new HashSet<>();
    private MerchantDetails merchantDetails;

    @Override
    public ProcessingOptionsContainer getProcessingOptionsContainer() {
        return processingOptionsContainer;
    }

    public void setProcessingOptionsContainer(ProcessingOptionsContainer processingOptionsContainer) {
        this.processingOptionsContainer = processingOptionsContainer;
    }

    @Override
    public Set<WhitelistAccessory> getWhitelistAccessories() {
        return whitelistAccessories;
    }

    public void setWhitelistAccessories(Set<WhitelistAccessory> whitelistAccessories) {
        this.whitelistAccessories = whitelistAccessories;
    }

    @Override
    public MerchantDetails getMerchantDetails() {
        return merchantDetails;
    }

    public void setMerchantDetails(MerchantDetails merchantDetails) {
        this.merchantDetails = merchantDetails;
    }

    /**
     * Takes over all values of the other configuration.
     */
    public void setWith(Configuration configuration) {
        processingOptionsContainer = configuration.getProcessingOptionsContainer();
        whitelistAccessories = configuration.getWhitelistAccessories();
        merchantDetails = configuration.getMerchantDetails();
    }

    /**
     * The whitelist entries with the accessory's serial number. When there is none, the second
     * value holds an ACCESSORY_NOT_WHITELISTED error.
     */
    public Pair<Set<WhitelistAccessory>, MposError> getWhitelistAccessoryForAccessory(Accessory accessory) {
        Set<WhitelistAccessory> matching = new HashSet<>();
        String serialNumber = accessory.getAccessoryDetails().getSerialNumber();
        if (whitelistAccessories != null) {
            for (WhitelistAccessory whitelistAccessory : whitelistAccessories) {
                if (serialNumber != null && serialNumber.equals(whitelistAccessory.getSerialNumber())) {
                    matching.add(whitelistAccessory);
                }
            }
        }
        MposError error = matching.isEmpty() ? new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED) : null;
        return new Pair<>(matching, error);
    }
}
