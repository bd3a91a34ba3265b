/*
 * Builds UsbDiscoveryController objects from seven a_2 providers: Android Context, UsbManager,
 * EventBusWrapper, ReaderOSUtils, SoloUsbIdentifier, CheckUsbPermissions and
 * CoroutinesDispatcherProvider. Each get() reads every provider once and passes the values to
 * newInstance(), which calls the seven-argument constructor, so this class caches no controller or
 * dependency. create() and the public constructor both just store the providers.
 */
package com.fenvevo.merchant.reader.controllers;

import android.content.Context;
import android.hardware.usb.UsbManager;

import E2.a_2;

import com.fenvevo.base.CoroutinesDispatcherProvider;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.plugandplay.CheckUsbPermissions;
import com.fenvevo.merchant.reader.util.ReaderOSUtils;

import v2.c_2;

public final class UsbDiscoveryController_Factory implements c_2<UsbDiscoveryController> {
  private final a_2<Context> contextProvider;

  private final a_2<UsbManager> usbManagerProvider;

  private final a_2<EventBusWrapper> eventBusWrapperProvider;

  private final a_2<ReaderOSUtils> readerOsUtilsProvider;

  private final a_2<SoloUsbIdentifier> soloUsbIdentifierProvider;

  private final a_2<CheckUsbPermissions> checkUsbPermissionsUseCaseProvider;

  /**
   * Holds a CoroutinesDispatcherProvider, which is passed to the controller as its dispatcher
   * argument.
   */
  private final a_2<CoroutinesDispatcherProvider> dispatcherProvider;

  @Override
  public UsbDiscoveryController get() {
    // All seven providers are read left to right on every call, so this factory never holds on to
    // a Context or UsbManager itself. Any reuse of those objects depends on what each a_2.get()
    // returns.
    return newInstance(contextProvider.get(), usbManagerProvider.get(), eventBusWrapperProvider.get(), readerOsUtilsProvider.get(), soloUsbIdentifierProvider.get(), checkUsbPermissionsUseCaseProvider.get(), dispatcherProvider.get());
  }

  /**
   * Stores the providers only. None of them is read until get() runs, so building the factory does
   * not yet need a Context or UsbManager.
   */
  public UsbDiscoveryController_Factory(a_2<Context> contextProvider,
      a_2<UsbManager> usbManagerProvider, a_2<EventBusWrapper> eventBusWrapperProvider,
      a_2<ReaderOSUtils> readerOsUtilsProvider,
      a_2<SoloUsbIdentifier> soloUsbIdentifierProvider,
      a_2<CheckUsbPermissions> checkUsbPermissionsUseCaseProvider,
      a_2<CoroutinesDispatcherProvider> dispatcherProvider) {
    this.contextProvider = contextProvider;
    this.usbManagerProvider = usbManagerProvider;
    this.eventBusWrapperProvider = eventBusWrapperProvider;
    this.readerOsUtilsProvider = readerOsUtilsProvider;
    this.soloUsbIdentifierProvider = soloUsbIdentifierProvider;
    this.checkUsbPermissionsUseCaseProvider = checkUsbPermissionsUseCaseProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static UsbDiscoveryController_Factory create(a_2<Context> contextProvider,
      a_2<UsbManager> usbManagerProvider, a_2<EventBusWrapper> eventBusWrapperProvider,
      a_2<ReaderOSUtils> readerOsUtilsProvider,
      a_2<SoloUsbIdentifier> soloUsbIdentifierProvider,
      a_2<CheckUsbPermissions> checkUsbPermissionsUseCaseProvider,
      a_2<CoroutinesDispatcherProvider> dispatcherProvider) {
    return new UsbDiscoveryController_Factory(contextProvider, usbManagerProvider, eventBusWrapperProvider, readerOsUtilsProvider, soloUsbIdentifierProvider, checkUsbPermissionsUseCaseProvider, dispatcherProvider);
  }

  public static UsbDiscoveryController newInstance(Context context, UsbManager usbManager,
      EventBusWrapper eventBusWrapper, ReaderOSUtils readerOsUtils,
      SoloUsbIdentifier soloUsbIdentifier, CheckUsbPermissions checkUsbPermissionsUseCase,
      CoroutinesDispatcherProvider dispatcher) {
    // Argument order follows the constructor: context, usbManager, eventBusWrapper, readerOsUtils,
    // soloUsbIdentifier, checkUsbPermissionsUseCase, dispatcher. Keep it in step when the
    // constructor changes.
    return new UsbDiscoveryController(context, usbManager, eventBusWrapper, readerOsUtils, soloUsbIdentifier, checkUsbPermissionsUseCase, dispatcher);
  }
}
