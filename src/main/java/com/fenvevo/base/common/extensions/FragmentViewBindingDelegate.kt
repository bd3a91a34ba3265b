package com.fenvevo.base.common.extensions

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Delegate class to initialize a ViewBinding in a Fragment.
 *
 * The binding is created from the Fragment's view on first access.
 * ViewBinding is cleared as soon as [Fragment.getViewLifecycleOwner] is destroyed.
 */
class FragmentViewBindingDelegate<T : ViewBinding>(
    private val viewBindingFactory: (View) -> T
) : ReadOnlyProperty<Fragment, T> {

    private var viewBinding: T? = null

    private val lifecycleObserver: BindingLifecycleObserver =
        BindingLifecycleObserver()

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // The cached binding is reused until the posted clear runs.
        viewBinding?.let { return it }
        // Throws before onCreateView returns or once the view is destroyed.
        val view = thisRef.requireView()
        // Added once per binding creation; onDestroy removes it, so each new view registers
        // afresh.
        thisRef.viewLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        return viewBindingFactory(view).also { binding ->
            viewBinding = binding
        }
    }

    inner class BindingLifecycleObserver : DefaultLifecycleObserver {
        private val mainHandler = Handler(Looper.getMainLooper())

        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
            // Clearing is posted so code still running in this destroy pass, such as
            // onDestroyView, can read the binding.
            mainHandler.post { viewBinding = null }
        }
    }
}
