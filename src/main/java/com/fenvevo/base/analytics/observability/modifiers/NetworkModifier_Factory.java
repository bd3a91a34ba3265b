/*
 * Supplies NetworkModifier objects, each built from a Context read from contextProvider at the
 * moment get() runs.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import ProviderHolder.Provider2;

import android.content.Context;

import ProviderFactories.Supplier;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NetworkModifier_Factory implements Supplier {
  private final Provider2 contextProvider;

  public NetworkModifier_Factory(Provider2 contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkModifier get() {
    // The cast throws ClassCastException if the Provider2 yields something other than a Context; a
    // null value passes the cast.
    return newInstance((Context) contextProvider.get());
  }

  public static NetworkModifier_Factory create(Provider2 contextProvider) {
    return new NetworkModifier_Factory(contextProvider);
  }

  public static NetworkModifier newInstance(Context context) {
    return new NetworkModifier(context);
  }
}
