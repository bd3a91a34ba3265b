/*
 * Supplies a Profiler from ProfilerModule with no dependencies; Profiler is one of the inputs of
 * the PlatformToolkit factory.
 */
package io.mpos.shared.provider.di.module;

import io.mpos.shared.helper.Profiler;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class ProfilerModule_ProvideProfilerFactory implements Factory<Profiler> {
  private final ProfilerModule module;

  public ProfilerModule_ProvideProfilerFactory(ProfilerModule module) {
    this.module = module;
  }

  @Override
  public Profiler get() {
    // Forwards the held module, so the module runs on each call.
    return provideProfiler(module);
  }

  public static ProfilerModule_ProvideProfilerFactory create(ProfilerModule module) {
    return new ProfilerModule_ProvideProfilerFactory(module);
  }

  public static Profiler provideProfiler(ProfilerModule instance) {
    // A null Profiler raises NullPointerException.
    return Preconditions.checkNotNull(instance.provideProfiler());
  }
}
