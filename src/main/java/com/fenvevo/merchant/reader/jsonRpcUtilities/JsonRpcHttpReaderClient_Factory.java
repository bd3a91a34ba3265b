/*
 * Supplies JsonRpcHttpReaderClient objects from six stored sources, one per constructor argument.
 * Each get() reads every source once and casts the values to Analytics,
 * ReaderObservabilityAdapterApi, JsonRpcLogger, y_2, DeviceInformation and EnvironmentHandler, in
 * that order. It then passes them to newInstance(), which runs the injected constructor. As a
 * result, each get() yields a new client whose constructor builds its own base client from the y_2
 * value, with a proxy in proxy mode.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import A4.y_2;

import E2.a_2;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.base.common.environment.EnvironmentHandler;
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLogger;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;

import v2.c_2;

public final class JsonRpcHttpReaderClient_Factory implements c_2 {
  /**
   * Sources are read on every get() rather than cached, so what each source supplies per call
   * decides whether clients share dependencies.
   */
  private final a_2 analyticsTrackerProvider;

  private final a_2 observabilityAdapterProvider;

  private final a_2 jsonRpcLoggerProvider;

  private final a_2 httpClientProvider;

  private final a_2 deviceInformationProvider;

  private final a_2 environmentHandlerProvider;

  public JsonRpcHttpReaderClient_Factory(a_2 analyticsTrackerProvider,
      a_2 observabilityAdapterProvider,
      a_2 jsonRpcLoggerProvider,
      a_2 httpClientProvider,
      a_2 deviceInformationProvider,
      a_2 environmentHandlerProvider) {
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    this.observabilityAdapterProvider = observabilityAdapterProvider;
    this.jsonRpcLoggerProvider = jsonRpcLoggerProvider;
    this.httpClientProvider = httpClientProvider;
    this.deviceInformationProvider = deviceInformationProvider;
    this.environmentHandlerProvider = environmentHandlerProvider;
  }

  @Override
  public JsonRpcHttpReaderClient get() {
    // The argument order must match the constructor; a source yielding the wrong type fails here
    // with ClassCastException.
    return newInstance((Analytics) analyticsTrackerProvider.get(), (ReaderObservabilityAdapterApi) observabilityAdapterProvider.get(), (JsonRpcLogger) jsonRpcLoggerProvider.get(), (y_2) httpClientProvider.get(), (DeviceInformation) deviceInformationProvider.get(), (EnvironmentHandler) environmentHandlerProvider.get());
  }

  public static JsonRpcHttpReaderClient_Factory create(
      a_2 analyticsTrackerProvider,
      a_2 observabilityAdapterProvider,
      a_2 jsonRpcLoggerProvider, a_2 httpClientProvider,
      a_2 deviceInformationProvider,
      a_2 environmentHandlerProvider) {
    // Each call yields a separate factory.
    return new JsonRpcHttpReaderClient_Factory(analyticsTrackerProvider, observabilityAdapterProvider, jsonRpcLoggerProvider, httpClientProvider, deviceInformationProvider, environmentHandlerProvider);
  }

  public static JsonRpcHttpReaderClient newInstance(Analytics analyticsTracker,
      ReaderObservabilityAdapterApi observabilityAdapter, JsonRpcLogger jsonRpcLogger,
      y_2 httpClient, DeviceInformation deviceInformation,
      EnvironmentHandler environmentHandler) {
    return new JsonRpcHttpReaderClient(analyticsTracker, observabilityAdapter, jsonRpcLogger, httpClient, deviceInformation, environmentHandler);
  }
}
