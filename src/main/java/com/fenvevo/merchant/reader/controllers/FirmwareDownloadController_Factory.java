/*
 * Creates FirmwareDownloadController objects from one NetworkUtils provider. get() reads the
 * provider each time and passes the value to newInstance(), which calls the constructor directly.
 * create() is a static alias for the public constructor.
 */
package com.fenvevo.merchant.reader.controllers;

import E2.a_2;

import com.fenvevo.merchant.reader.util.NetworkUtils;

import v2.c_2;

public final class FirmwareDownloadController_Factory implements c_2<FirmwareDownloadController> {
  private final a_2<NetworkUtils> networkUtilsProvider;

  @Override
  public FirmwareDownloadController get() {
    return newInstance(networkUtilsProvider.get());
  }

  public FirmwareDownloadController_Factory(a_2<NetworkUtils> networkUtilsProvider) {
    this.networkUtilsProvider = networkUtilsProvider;
  }

  public static FirmwareDownloadController_Factory create(
      a_2<NetworkUtils> networkUtilsProvider) {
    return new FirmwareDownloadController_Factory(networkUtilsProvider);
  }

  public static FirmwareDownloadController newInstance(NetworkUtils networkUtils) {
    return new FirmwareDownloadController(networkUtils);
  }
}
