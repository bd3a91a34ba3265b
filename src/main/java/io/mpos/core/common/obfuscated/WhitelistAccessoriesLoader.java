/*
 * Loads the set of whitelisted accessories for the current merchant, either from a cache or from
 * the backend, and blocks the calling thread until a result is available. A cached reader list is
 * converted and returned at once. Otherwise a GetWhitelistService request runs, and its listener
 * fills the shared result field and counts down the latch. The caller waits on that latch before
 * returning the result. Success fills the accessory slot and leaves the error null; failure does
 * the reverse.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.cache.WhitelistCache;
import io.mpos.shared.helper.TwoValueHolder;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistedAccessoriesServiceResponseDTO;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.configuration.AbstractConfiguration;
import io.mpos.shared.provider.configuration.Configuration;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class WhitelistAccessoriesLoader implements Callable {

    private final ProviderOptions providerOptions;
    private final HttpServiceWrapper connection;
    private final DeviceInformation deviceInformation;
    private final WhitelistCache whitelistCache;
    private final AbstractConfiguration configuration;
    private DTOConversionHelper dtoConverter = new DTOConversionHelper();
    /**
     * This is written by a listener callback and read after latch.await(); the latch's
     * countDown/await pairing makes the write visible to the waiting thread.
     */
    private TwoValueHolder<Set<WhitelistAccessory>, MposError> result;

    /**
     * A single-count latch, released by whichever callback fires.
     */
    private CountDownLatch latch = new CountDownLatch(1);

    public WhitelistAccessoriesLoader(final DeviceInformation deviceInformation, final ProviderOptions
            providerOptions, final Configuration configuration, final HttpServiceWrapper connection, final WhitelistCache whitelistCache) {
        this.deviceInformation = deviceInformation;
        this.providerOptions = providerOptions;
        this.connection = connection;
        this.configuration = (AbstractConfiguration) configuration;
        this.whitelistCache = whitelistCache;
    }

    @Override
    public Object call() throws InterruptedException {
        // Lets the loader be submitted as a Callable; the result comes back typed as a plain
        // Object.
        return loadWhitelistAccessories();
    }

    public TwoValueHolder<Set<WhitelistAccessory>, MposError> loadWhitelistAccessories() throws InterruptedException {
        List<BackendWhitelistReaderDTO> cachedWhitelist = whitelistCache.get(providerOptions.getMerchantIdentifier());
        // On a cache hit no request is made, and the configuration's processing options are left
        // unchanged.
        if (cachedWhitelist != null) {
            Set<WhitelistAccessory> accessories = dtoConverter.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(cachedWhitelist);
            return new TwoValueHolder<>(accessories, null);
        } else {
            GetWhitelistService whitelistService = new GetWhitelistService(deviceInformation, providerOptions, connection);
            whitelistService.getWhitelist(new HttpServiceListener() {
                @Override
                public void onHTTPServiceSuccess(ServiceBase service, Object responseDto) {
                    handleWhitelistResponse((BackendWhitelistedAccessoriesServiceResponseDTO) responseDto);
                }

                @Override
                public void onHTTPServiceFailure(ServiceBase service, MposError error) {
                    result = new TwoValueHolder<>(null, error);
                    latch.countDown();
                }

                private void handleWhitelistResponse(BackendWhitelistedAccessoriesServiceResponseDTO whitelistResponseDTO) {
                    // The raw reader list is cached under the merchant identifier before
                    // conversion, so the next load for this merchant takes the cache path.
                    whitelistCache.put(providerOptions.getMerchantIdentifier(), whitelistResponseDTO.getData().getWhitelistReaders());

                    ProcessingOptionsContainer processingOptionsContainer = dtoConverter.createProcessingOptionsFromProcessingOptionsDTO(whitelistResponseDTO.getData().getProcessingOptions());
                    // Processing options from the same response are pushed into the configuration;
                    // only the network path does this.
                    configuration.setProcessingOptionsContainer(processingOptionsContainer);

                    Set<WhitelistAccessory> whitelistAccessories = dtoConverter.createWhitelistAccessoriesFromBackendWhitelistReadersDTO(whitelistResponseDTO.getData().getWhitelistReaders());
                    // result is assigned before countDown, so it is already set when the waiting
                    // thread resumes.
                    result = new TwoValueHolder<>(whitelistAccessories, null);
                    latch.countDown();
                }

            });
            // Blocks until one of the callbacks counts down; an interrupt ends the wait with
            // InterruptedException.
            latch.await();
            return result;
        }
    }

}
