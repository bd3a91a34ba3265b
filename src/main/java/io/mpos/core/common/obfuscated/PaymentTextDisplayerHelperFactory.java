package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

/**
 * The common helper has no dependencies; every get() builds a new one.
 */
public final class PaymentTextDisplayerHelperFactory implements Factory {
  private static final PaymentTextDisplayerHelperFactory INSTANCE = new PaymentTextDisplayerHelperFactory();

  @Override
  public PaymentTextDisplayerHelperCommon get() {
    return newInstance();
  }

  public static PaymentTextDisplayerHelperFactory create() {
    return INSTANCE;
  }

  public static PaymentTextDisplayerHelperCommon newInstance() {
    return new PaymentTextDisplayerHelperCommon();
  }
}
