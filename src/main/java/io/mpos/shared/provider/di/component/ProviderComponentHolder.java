/*
 * Declares an abstract class with no fields or methods beyond a no-argument constructor.
 */
package io.mpos.shared.provider.di.component;

public abstract class ProviderComponentHolder {

  public ProviderComponentHolder() {
  }
}
