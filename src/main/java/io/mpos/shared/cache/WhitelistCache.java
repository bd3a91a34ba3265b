package io.mpos.shared.cache;

import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistReaderDTO;

import java.util.List;

/**
 * Keeps the whitelist the backend returned for each merchant, so it need not be downloaded for
 * every accessory check.
 */
public interface WhitelistCache {

    /**
     * Null when nothing valid is cached for the merchant.
     */
    List<BackendWhitelistReaderDTO> get(String merchantIdentifier);

    void put(String merchantIdentifier, List<BackendWhitelistReaderDTO> whitelist);

    void clear(String merchantIdentifier);
}
