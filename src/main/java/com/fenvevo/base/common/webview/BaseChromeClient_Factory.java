/*
 * Creates BaseChromeClient objects for injection. get() delegates to the static newInstance(),
 * which calls the no-argument constructor, so each call yields a new client. create() always
 * returns the one factory held by InstanceHolder.
 */
package com.fenvevo.base.common.webview;

import v2.c_2;

public final class BaseChromeClient_Factory implements c_2<BaseChromeClient> {
  @Override
  public BaseChromeClient get() {
    return newInstance();
  }

  public static BaseChromeClient_Factory create() {
    return InstanceHolder.getInstance();
  }

  public static BaseChromeClient newInstance() {
    return new BaseChromeClient();
  }

  public static final class InstanceHolder {
    private static final BaseChromeClient_Factory INSTANCE = new BaseChromeClient_Factory();

    private InstanceHolder() {}

    static BaseChromeClient_Factory getInstance() {
      return INSTANCE;
    }
  }
}
