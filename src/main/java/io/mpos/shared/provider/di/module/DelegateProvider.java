/*
 * Implements a LoggerFactory that hands each requested name, together with the one shared
 * EventConsumer, to a new Logger2 on every call.
 */
package io.mpos.shared.provider.di.module;

import app.logging.EventConsumer;
import app.logging.Logger2;
import app.logging.LoggerFactory;

public final class DelegateProvider implements LoggerFactory {

    public final EventConsumer delegate;

    public DelegateProvider(EventConsumer delegate) {
        this.delegate = delegate;
    }

    @Override
    public Logger2 logger(String name) {
        return new Logger2(name, delegate);
    }
}
