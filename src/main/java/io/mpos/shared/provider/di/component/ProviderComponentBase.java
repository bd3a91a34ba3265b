/*
 * Declares an empty abstract class with no state and a no-argument constructor.
 */
package io.mpos.shared.provider.di.component;

public abstract class ProviderComponentBase {

  public ProviderComponentBase() {
  }
}
