/*
 * Builds NetworkTracingSpanControllerImpl objects for Dagger; with no dependencies, create()
 * shares one factory, while each get() returns a new controller.
 */
package com.fenvevo.base.analytics.observability.exporters.otel.span;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkTracingSpanControllerImpl_Factory implements Factory {
  @Override
  public NetworkTracingSpanControllerImpl get() {
    return newInstance();
  }

  public static NetworkTracingSpanControllerImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NetworkTracingSpanControllerImpl newInstance() {
    return new NetworkTracingSpanControllerImpl();
  }

  // The JVM initialises this holder on first use, so INSTANCE is made lazily and exactly once.
  public static final class InstanceHolder {
    private static final NetworkTracingSpanControllerImpl_Factory INSTANCE = new NetworkTracingSpanControllerImpl_Factory();

    private InstanceHolder() {}
  }
}
