/*
 * Supplies an AccessoryUpdateTracker from PeriodicalUpdatePluginModule with no dependencies; the
 * same type is one of the inputs
 * PeriodicalUpdateRunnerModule_PeriodicalUpdateRunner$mpos_coreFactory requests.
 */
package io.mpos.shared.provider.di.module;

import io.mpos.core.common.obfuscated.AccessoryUpdateTracker;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory implements Factory<AccessoryUpdateTracker> {
  private final PeriodicalUpdatePluginModule module;

  public PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory(
      PeriodicalUpdatePluginModule module) {
    this.module = module;
  }

  @Override
  public AccessoryUpdateTracker get() {
    // There are no providers to resolve, so get() passes only the held module along, and the
    // module is consulted on every call.
    return accessoryUpdateTrackerPlugin$mpos_core(module);
  }

  public static PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory create(
      PeriodicalUpdatePluginModule module) {
    return new PeriodicalUpdatePluginModule_AccessoryUpdateTrackerPlugin$mpos_coreFactory(module);
  }

  public static AccessoryUpdateTracker accessoryUpdateTrackerPlugin$mpos_core(
      PeriodicalUpdatePluginModule instance) {
    // NullPointerException is raised if the module returns no tracker.
    return Preconditions.checkNotNull(instance.accessoryUpdateTrackerPlugin$mpos_core());
  }
}
