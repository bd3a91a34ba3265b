/*
 * Activity helpers for reading intent extras lazily, finding a hosted NavController, observing
 * LiveData and restarting an activity with a new intent.
 */
package com.fenvevo.base.common.extensions

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

/**
 * The extra is read on first access; a missing key or a value not of type T throws
 * IllegalArgumentException.
 */
inline fun <reified T> Activity.extra(key: String) = lazy {
    val value = intent.extras?.get(key)
    value as? T ?: throw IllegalArgumentException("didn't find extra with key $key")
}

fun AppCompatActivity.getNavController(id: Int): NavController {
    // The cast is unchecked, so an id that does not host a NavHostFragment throws.
    val nav = supportFragmentManager.findFragmentById(id) as NavHostFragment
    return nav.navController
}

inline fun <reified T> LifecycleOwner.observe(liveData: LiveData<T>, crossinline callback: ((value: T) -> Unit)) {
    liveData.observe(this) {
        callback.invoke(it)
    }
}

fun Activity.recreateWithIntent(intent: Intent, overrideTransition: Boolean = true) {
    finish()
    startActivity(intent)
    if (overrideTransition) {
        overridePendingTransition(0, 0)
    }
}
