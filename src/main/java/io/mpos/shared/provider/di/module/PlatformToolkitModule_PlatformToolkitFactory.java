/*
 * Builds the PlatformToolkit from eight inputs that cover mock settings, device and asset access,
 * event dispatch, profiling and the SDK build type. get() resolves every provider and passes the
 * values to PlatformToolkitModule through the static platformToolkit method, which throws
 * NullPointerException on a null result. MockConfiguration, MockDelay and DelayConfig match the
 * types made by the MockConfigurationModule factories, and Profiler matches the ProfilerModule
 * factory. The resulting toolkit type is the input of the SqlDriverFactory and
 * MposDatabaseProvider factories.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.platform.PlatformToolkit;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.helper.SdkBuildType;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class PlatformToolkitModule_PlatformToolkitFactory implements Factory<PlatformToolkit> {
  private final PlatformToolkitModule module;

  private final Provider<MockConfiguration> mockConfigurationProvider;

  /**
   * The MockDelay binding is itself made from a DelayConfig, and delayConfigProvider below
   * supplies that type a second time directly.
   */
  private final Provider<MockDelay> mockDelayProvider;

  private final Provider<DelayConfig> delayConfigProvider;

  private final Provider<DeviceInformation> deviceInformationProvider;

  private final Provider<AssetsLoader> assetsLoaderProvider;

  private final Provider<EventDispatcher> eventDispatcherProvider;

  private final Provider<Profiler> profilerProvider;

  /**
   * Supplies the SdkBuildType, which is passed last to the module.
   */
  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  public PlatformToolkitModule_PlatformToolkitFactory(PlatformToolkitModule module,
      Provider<MockConfiguration> mockConfigurationProvider,
      Provider<MockDelay> mockDelayProvider, Provider<DelayConfig> delayConfigProvider,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<AssetsLoader> assetsLoaderProvider,
      Provider<EventDispatcher> eventDispatcherProvider, Provider<Profiler> profilerProvider,
      Provider<SdkBuildType> sdkBuildTypeProvider) {
    this.module = module;
    this.mockConfigurationProvider = mockConfigurationProvider;
    this.mockDelayProvider = mockDelayProvider;
    this.delayConfigProvider = delayConfigProvider;
    this.deviceInformationProvider = deviceInformationProvider;
    this.assetsLoaderProvider = assetsLoaderProvider;
    this.eventDispatcherProvider = eventDispatcherProvider;
    this.profilerProvider = profilerProvider;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
  }

  @Override
  public PlatformToolkit get() {
    // All eight providers are resolved left to right on each call. If one throws, the later ones
    // are not queried and the module is not called.
    return platformToolkit(module, mockConfigurationProvider.get(), mockDelayProvider.get(), delayConfigProvider.get(), deviceInformationProvider.get(), assetsLoaderProvider.get(), eventDispatcherProvider.get(), profilerProvider.get(), sdkBuildTypeProvider.get());
  }

  public static PlatformToolkitModule_PlatformToolkitFactory create(PlatformToolkitModule module,
      Provider<MockConfiguration> mockConfigurationProvider,
      Provider<MockDelay> mockDelayProvider, Provider<DelayConfig> delayConfigProvider,
      Provider<DeviceInformation> deviceInformationProvider,
      Provider<AssetsLoader> assetsLoaderProvider,
      Provider<EventDispatcher> eventDispatcherProvider, Provider<Profiler> profilerProvider,
      Provider<SdkBuildType> sdkBuildTypeProvider) {
    return new PlatformToolkitModule_PlatformToolkitFactory(module, mockConfigurationProvider, mockDelayProvider, delayConfigProvider, deviceInformationProvider, assetsLoaderProvider, eventDispatcherProvider, profilerProvider, sdkBuildTypeProvider);
  }

  public static PlatformToolkit platformToolkit(PlatformToolkitModule instance,
      MockConfiguration mockConfiguration, MockDelay mockDelay, DelayConfig delayConfig, DeviceInformation deviceInformation, AssetsLoader assetsLoader, EventDispatcher eventDispatcher, Profiler profiler, SdkBuildType sdkBuildType) {
    // Argument order follows the module method signature exactly; a null toolkit from the module
    // raises NullPointerException.
    return Preconditions.checkNotNull(instance.platformToolkit(mockConfiguration, mockDelay, delayConfig, deviceInformation, assetsLoader, eventDispatcher, profiler, sdkBuildType));
  }
}
