package com.fenvevo.base.common.extensions

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/**
 * An extension for ViewBinding objects used inside [AppCompatActivity].
 *
 * @param bindingInflater a ViewBinding inflation expression
 * @return a Lazy object of type <[T] : [ViewBinding]> created with
 * [LazyThreadSafetyMode.NONE].
 */
fun <T : ViewBinding> AppCompatActivity.viewBinding(
    bindingInflater: (LayoutInflater) -> T
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    // Unsynchronized lazy, so access only from the main thread; inflation happens on first access.
    bindingInflater.invoke(layoutInflater)
}
