/*
 * POSTs a list of metrics DTOs, wrapped in one BackendSubmitMetricsRequestDTO, to the
 * "metricsBatches" endpoint at API version v2.1. Unlike the merchant-scoped services, this
 * endpoint has no merchant segment and no query string.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendSubmitMetricsRequestDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;

import java.util.List;

public class SubmitMetricsService extends BaseHttpService{

    public SubmitMetricsService(DeviceInformation deviceInformation,
                                ProviderOptions providerOptions, HttpServiceWrapper connection) {
        super(deviceInformation, providerOptions, connection);
    }

    public void submitMetrics(List<BackendMetricsDTO> metricsDTOs, HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        setEndPoint("metricsBatches");
        // The whole list goes out in a single request; the wrapper DTO does not split it.
        BackendSubmitMetricsRequestDTO backendSubmitMetricsRequestDTO = new BackendSubmitMetricsRequestDTO(metricsDTOs);
        postJson(createServiceUrl(), backendSubmitMetricsRequestDTO, BackendSubmitMetricsRequestDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return "v2.1";
    }
}
