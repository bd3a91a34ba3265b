/*
 * Builds SoloPrinterController objects for injection from three a_2 providers: the connected-check
 * use case, the print use case and ConfigProvider. get() reads all three on every call and
 * forwards them to newInstance(), so each injection gets a new controller. create() only wraps the
 * providers without reading them.
 */
package com.fenvevo.merchant.reader.controllers;

import E2.a_2;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.merchant.reader.controllers.usecase.GetIsSoloPrinterConnectedUseCase;
import com.fenvevo.merchant.reader.controllers.usecase.PrintWithSoloPrinterUseCase;

import v2.c_2;

public final class SoloPrinterController_Factory implements c_2<SoloPrinterController> {
  private final a_2<GetIsSoloPrinterConnectedUseCase> getIsSoloPrinterConnectedUseCaseProvider;

  private final a_2<PrintWithSoloPrinterUseCase> printWithSoloPrinterUseCaseProvider;

  private final a_2<ConfigProvider> configProvider;

  @Override
  public SoloPrinterController get() {
    // Provider order here matches newInstance() and the controller constructor: connected-check
    // use case, then print use case, then ConfigProvider.
    return newInstance(getIsSoloPrinterConnectedUseCaseProvider.get(), printWithSoloPrinterUseCaseProvider.get(), configProvider.get());
  }

  public SoloPrinterController_Factory(
      a_2<GetIsSoloPrinterConnectedUseCase> getIsSoloPrinterConnectedUseCaseProvider,
      a_2<PrintWithSoloPrinterUseCase> printWithSoloPrinterUseCaseProvider,
      a_2<ConfigProvider> configProvider) {
    this.getIsSoloPrinterConnectedUseCaseProvider = getIsSoloPrinterConnectedUseCaseProvider;
    this.printWithSoloPrinterUseCaseProvider = printWithSoloPrinterUseCaseProvider;
    this.configProvider = configProvider;
  }

  public static SoloPrinterController_Factory create(
      a_2<GetIsSoloPrinterConnectedUseCase> getIsSoloPrinterConnectedUseCaseProvider,
      a_2<PrintWithSoloPrinterUseCase> printWithSoloPrinterUseCaseProvider,
      a_2<ConfigProvider> configProvider) {
    return new SoloPrinterController_Factory(getIsSoloPrinterConnectedUseCaseProvider, printWithSoloPrinterUseCaseProvider, configProvider);
  }

  public static SoloPrinterController newInstance(
      GetIsSoloPrinterConnectedUseCase getIsSoloPrinterConnectedUseCase,
      PrintWithSoloPrinterUseCase printWithSoloPrinterUseCase, ConfigProvider configProvider) {
    // Public and static, so code outside Dagger can build a controller from already-made
    // collaborators without any provider.
    return new SoloPrinterController(getIsSoloPrinterConnectedUseCase, printWithSoloPrinterUseCase, configProvider);
  }
}
