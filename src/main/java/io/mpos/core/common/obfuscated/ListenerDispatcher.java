/*
 * Abstract base whose subclasses deliver one call to a given listener type.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.provider.listener.MposListener;

public abstract class ListenerDispatcher<T extends MposListener> {
   public abstract void dispatch(T listener);
}
