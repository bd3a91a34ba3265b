/*
 * Supplies TxResultApi objects: create() hands out one shared factory, while get() builds a new
 * TxResultApi on each call.
 */
package com.fenvevo.txresult.api;

import dagger.internal.Factory;

public final class TxResultApi_Factory implements Factory<TxResultApi>
{
  @Override
  public TxResultApi get()
  {
    return newInstance();
  }

  public static TxResultApi_Factory create()
  {
    return InstanceHolder.INSTANCE;
  }

  public static TxResultApi newInstance()
  {
    return new TxResultApi();
  }

  /**
   * Initialized lazily, on the first create() call.
   */
  public static final class InstanceHolder
  {
    private static final TxResultApi_Factory INSTANCE = new TxResultApi_Factory();

    private InstanceHolder()
    {
    }
  }
}
