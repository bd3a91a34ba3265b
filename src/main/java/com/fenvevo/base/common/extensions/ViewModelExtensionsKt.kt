package com.fenvevo.base.common.extensions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * Launch a coroutine in the view model scope.
 *
 * @param block the function block to be executed
 */
fun <T : ViewModel> T.launch(block: suspend T.() -> Unit) {
    // Runs on the main dispatcher and is cancelled when the view model is cleared.
    viewModelScope.launch {
        block()
    }
}
