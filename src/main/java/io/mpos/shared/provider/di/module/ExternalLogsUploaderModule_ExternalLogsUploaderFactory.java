/*
 * Builds an ExternalLogsUploader from DeviceInformation and an HttpServiceWrapper, both handed to
 * ExternalLogsUploaderModule.externalLogsUploader. get() resolves the two providers in that order
 * on each call and passes the results straight through. Whether those values are shared or fresh
 * depends on the providers supplied to create. The static externalLogsUploader performs the same
 * step for callers that already hold both values.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.core.common.obfuscated.HttpServiceWrapper;
import io.mpos.externallogger.ExternalLogsUploader;
import io.mpos.platform.DeviceInformation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ExternalLogsUploaderModule_ExternalLogsUploaderFactory implements Factory<ExternalLogsUploader> {
  private final ExternalLogsUploaderModule module;

  private final Provider<DeviceInformation> deviceInformationProvider;

  /**
   * Fetched second in get(); if resolving the device information throws, this provider is never
   * called.
   */
  private final Provider<HttpServiceWrapper> httpServiceWrapperProvider;

  public ExternalLogsUploaderModule_ExternalLogsUploaderFactory(ExternalLogsUploaderModule module,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<HttpServiceWrapper> httpServiceWrapperProvider) {
    this.module = module;
    this.deviceInformationProvider = deviceInformationProvider;
    this.httpServiceWrapperProvider = httpServiceWrapperProvider;
  }

  @Override
  public ExternalLogsUploader get() {
    return externalLogsUploader(module, deviceInformationProvider.get(), httpServiceWrapperProvider.get());
  }

  /**
   * Only stores the two providers; nothing is resolved until get() runs.
   */
  public static ExternalLogsUploaderModule_ExternalLogsUploaderFactory create(
      ExternalLogsUploaderModule module, Provider<DeviceInformation> deviceInformationProvider,
      Provider<HttpServiceWrapper> httpServiceWrapperProvider) {
    return new ExternalLogsUploaderModule_ExternalLogsUploaderFactory(module, deviceInformationProvider, httpServiceWrapperProvider);
  }

  public static ExternalLogsUploader externalLogsUploader(ExternalLogsUploaderModule module,
      DeviceInformation deviceInformation, HttpServiceWrapper httpServiceWrapper) {
    // A null uploader from the module throws NullPointerException.
    return Preconditions.checkNotNull(module.externalLogsUploader(deviceInformation, httpServiceWrapper));
  }
}
