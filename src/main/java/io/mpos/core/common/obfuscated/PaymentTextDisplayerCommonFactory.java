package io.mpos.core.common.obfuscated;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Builds a new common displayer on every get(), around the helper the provider yields.
 */
public final class PaymentTextDisplayerCommonFactory implements Factory {
  private final Provider helperProvider;

  public PaymentTextDisplayerCommonFactory(Provider helperProvider) {
    this.helperProvider = helperProvider;
  }

  @Override
  public OfflineIccWorkflowPolicy get() {
    return newInstance((PaymentTextDisplayerHelper) helperProvider.get());
  }

  public static PaymentTextDisplayerCommonFactory create(Provider helperProvider) {
    return new PaymentTextDisplayerCommonFactory(helperProvider);
  }

  public static OfflineIccWorkflowPolicy newInstance(PaymentTextDisplayerHelper helper) {
    return new OfflineIccWorkflowPolicy(helper);
  }
}
