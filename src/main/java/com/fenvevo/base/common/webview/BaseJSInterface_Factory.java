/*
 * Has the same shape as the other no-argument factories. get() and newInstance() each construct a
 * fresh BaseJSInterface, and create() returns the single factory that InstanceHolder builds when
 * the holder class is first initialized.
 */
package com.fenvevo.base.common.webview;

import v2.c_2;

public final class BaseJSInterface_Factory implements c_2<BaseJSInterface> {
  @Override
  public BaseJSInterface get() {
    return newInstance();
  }

  public static BaseJSInterface_Factory create() {
    return InstanceHolder.getInstance();
  }

  public static BaseJSInterface newInstance() {
    return new BaseJSInterface();
  }

  public static final class InstanceHolder {
    private static final BaseJSInterface_Factory INSTANCE = new BaseJSInterface_Factory();

    private InstanceHolder() {}

    static BaseJSInterface_Factory getInstance() {
      return INSTANCE;
    }
  }
}
