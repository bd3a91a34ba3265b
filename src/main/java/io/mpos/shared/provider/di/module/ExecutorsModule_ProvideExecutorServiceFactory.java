/*
 * Supplies a plain Executor, not an ExecutorService, from ExecutorsModule.provideExecutorService,
 * with no dependencies beyond the module.
 */
package io.mpos.shared.provider.di.module;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ExecutorsModule_ProvideExecutorServiceFactory implements Factory<Executor> {
  private final ExecutorsModule module;

  public ExecutorsModule_ProvideExecutorServiceFactory(ExecutorsModule module) {
    this.module = module;
  }

  @Override
  public Executor get() {
    return provideExecutorService(module);
  }

  public static ExecutorsModule_ProvideExecutorServiceFactory create(ExecutorsModule module) {
    return new ExecutorsModule_ProvideExecutorServiceFactory(module);
  }

  public static Executor provideExecutorService(ExecutorsModule module) {
    // A null from the module throws NullPointerException rather than reaching the injection site.
    return Preconditions.checkNotNull(module.provideExecutorService());
  }
}
