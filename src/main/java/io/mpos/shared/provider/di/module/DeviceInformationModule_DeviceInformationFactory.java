/*
 * Supplies DeviceInformation from DeviceInformationModule with no dependencies; the external logs
 * uploader factory takes a value of this type as the first of its two inputs.
 */
package io.mpos.shared.provider.di.module;

import io.mpos.platform.DeviceInformation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeviceInformationModule_DeviceInformationFactory implements Factory<DeviceInformation> {
  private final DeviceInformationModule module;

  public DeviceInformationModule_DeviceInformationFactory(DeviceInformationModule module) {
    this.module = module;
  }

  @Override
  public DeviceInformation get() {
    return deviceInformation(module);
  }

  public static DeviceInformationModule_DeviceInformationFactory create(
      DeviceInformationModule module) {
    return new DeviceInformationModule_DeviceInformationFactory(module);
  }

  public static DeviceInformation deviceInformation(DeviceInformationModule module) {
    // checkNotNull turns a null from the module into a NullPointerException at the moment the
    // value is requested.
    return Preconditions.checkNotNull(module.deviceInformation());
  }
}
