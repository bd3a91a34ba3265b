/*
 * Supplies the ExecutorService from EventDispatcherModule.provideExecutor; it is the type the
 * EventDispatcher factory consumes, and it takes no inputs of its own.
 */
package io.mpos.shared.provider.di.module;

import java.util.concurrent.ExecutorService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventDispatcherModule_ProvideExecutorFactory implements Factory<ExecutorService> {
  private final EventDispatcherModule module;

  public EventDispatcherModule_ProvideExecutorFactory(EventDispatcherModule module) {
    this.module = module;
  }

  @Override
  public ExecutorService get() {
    return provideExecutor(module);
  }

  public static EventDispatcherModule_ProvideExecutorFactory create(EventDispatcherModule module) {
    return new EventDispatcherModule_ProvideExecutorFactory(module);
  }

  public static ExecutorService provideExecutor(EventDispatcherModule module) {
    // A null from the module throws NullPointerException rather than reaching the dispatcher that
    // needs it.
    return Preconditions.checkNotNull(module.provideExecutor());
  }
}
