/*
 * Uploads profiling metrics. sendMetrics builds a BackendMetricsDTO from the profiler passed at
 * construction and posts it to the metrics endpoint. The response is parsed as the same DTO type
 * and handed to the given listener.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;

public class MetricsService extends BaseHttpService {

    private DTOConversionHelper conversionHelper;
    private final Profiler profiler;

    public MetricsService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper httpServiceWrapper, DTOConversionHelper conversionHelper, Profiler profiler) {

        super(deviceInformation, providerOptions, httpServiceWrapper);

        this.conversionHelper = conversionHelper;
        this.profiler = profiler;
    }

    public void sendMetrics(final HttpServiceListener<BackendMetricsDTO> httpServiceListener) {

        // The listener passed in replaces whatever the inherited field held before.
        this.httpServiceListener = httpServiceListener;
        setEndPoint("metrics");

        // Metrics are read from the profiler at send time, so the DTO reflects the profiler's
        // contents at this call.
        BackendMetricsDTO backendMetricsDTO = conversionHelper.createBackendMetricsDTO(profiler);
        postJson(createServiceUrl(), backendMetricsDTO, BackendMetricsDTO.class);
    }

    /**
     * This service reports API version v2.1 in place of the value the base class returns.
     */
    @Override
    protected String getApiVersion() {
        return "v2.1";
    }
}
