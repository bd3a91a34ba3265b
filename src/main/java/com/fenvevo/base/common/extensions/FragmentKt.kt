package com.fenvevo.base.common.extensions

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBinding

/**
 * Gets a [LifecycleCoroutineScope] from [Fragment.viewLifecycleOwner].
 */
val Fragment.viewScope: LifecycleCoroutineScope
    get() = viewLifecycleOwner.lifecycleScope

/**
 * Navigate up the Navigation graph or finish the activity if there
 * is no parent
 * @return `true` if attempted navigate up in the Navigation graph, `false` if not
 */
fun Fragment.navigateUpOrFinish(): Boolean {
    var result = false

    // When not added, nothing happens and false is returned; otherwise true, even if the activity
    // is finished.
    if (this.isAdded) {
        result = true
        // navigateUp returns false at the start destination, so the activity is closed instead.
        if (!findNavController().navigateUp()) {
            requireActivity().finish()
        }
    }

    return result
}

/**
 * A property delegate to manage [ViewBinding] objects.
 *
 * @param viewBindingFactory an expression to create a [ViewBinding]
 */
fun <T : ViewBinding> Fragment.viewBinding(
    viewBindingFactory: (View) -> T
) = FragmentViewBindingDelegate(viewBindingFactory)
