/*
 * Base activity that wires dependency injection into ReaderWebViewActivity. The constructor
 * registers a listener so that, once the activity's context is available, inject() fetches the
 * activity component and hands the subclass instance to ReaderWebViewActivity_GeneratedInjector.
 * The component manager is built lazily and shared by generatedComponent(), inject() and the
 * view-model factory, and the injected flag limits injection to once per instance.
 */
package com.fenvevo.merchant.reader.webview;

import androidx.activity.contextaware.OnContextAvailableListener;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import com.fenvevo.base.common.ui.SumUpBaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ReaderWebViewActivity extends SumUpBaseActivity implements GeneratedComponentManagerHolder {

    private final Object componentManagerLock = new Object();
    /**
     * Volatile so the double-checked lock in componentManager() publishes a fully built manager to
     * other threads.
     */
    private volatile ActivityComponentManager componentManager;
    private boolean injected;

    public Hilt_ReaderWebViewActivity() {
        // Registering in the constructor makes injection run as soon as a context is attached,
        // before subclass code reads injected fields.
        _initHiltInternal();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final ActivityComponentManager componentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory so view models requested through it can be built from the
        // injection graph.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        if (!injected) {
            injected = true;
            ((ReaderWebViewActivity_GeneratedInjector) generatedComponent()).injectReaderWebViewActivity((ReaderWebViewActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
