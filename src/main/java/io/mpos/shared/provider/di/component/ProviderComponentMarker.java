/*
 * Declares an abstract class that has only a public no-argument constructor.
 */
package io.mpos.shared.provider.di.component;

public abstract class ProviderComponentMarker {

  public ProviderComponentMarker() {
  }
}
