/*
 * Runs a login and turns each result into a one-off UI action. login builds a request config from
 * an optional hint and collects the provider's result stream. It posts each outcome to
 * onLoginAction through sendAction. Failures are logged first, and Fatal or Unexpected errors are
 * rethrown so showAuthHandler reports them as an unknown error. isLoginCompleted is set from
 * outside and consumed once by handleReturningToLoginAfterLogout to emit a welcome-screen event.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.fenvevo.base.analytics.observability.FirebaseWrapper
import com.fenvevo.base.common.util.Event
import com.fenvevo.base.common.util.SingleLiveEvent
import com.fenvevo.merchant.reader.identitylib.observability.IdentityObservabilityLogger
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.AppAuthRequestConfigProvider
import java.util.Objects
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import authresult.AuthResult
import autherrors.AuthRequestException
import autherrors.LoginFlowError
import authprovider.AuthRequestProvider
import analytics.OptimizelyAnalytics

class LoginViewModel(

    private val firebaseWrapper: FirebaseWrapper,
    private val optimizelyAnalytics: OptimizelyAnalytics,
    private val appAuthRequestConfigProvider: AppAuthRequestConfigProvider,
    private val authRequestProvider: AuthRequestProvider,
    private val identityObservabilityLogger: IdentityObservabilityLogger
) : ViewModel() {

    private val mutableShouldShowWelcomeScreen = MutableLiveData<Event<Boolean>>()
    val shouldShowWelcomeScreen: LiveData<Event<Boolean>> = mutableShouldShowWelcomeScreen

    private val mutableOnLoginAction = SingleLiveEvent<OnAuthLoginAction>()
    val onLoginAction: LiveData<OnAuthLoginAction> = mutableOnLoginAction

    /**
     * Catches anything thrown in login's coroutine, including errors rethrown by
     * handleLoginException, and posts AuthRequestError with LoginFlowError.Unknown instead.
     */
    private val showAuthHandler = CoroutineExceptionHandler { _, _ ->
        sendAction(OnAuthLoginAction.AuthRequestError(LoginFlowError.Unknown))
    }

    var isAutoLogin = false
    var isLoginCompleted = false

    private fun handleLoginException(authRequestException: AuthRequestException) {
        // Cancelled and NullData each post their own action, while Fatal and Unexpected are thrown
        // so the coroutine handler turns them into an Unknown error.
        when (authRequestException) {
            AuthRequestException.Cancelled -> sendAction(OnAuthLoginAction.AuthCancelled)
            AuthRequestException.NullData -> sendAction(OnAuthLoginAction.NullDataFailure)
            AuthRequestException.Fatal,
            AuthRequestException.Unexpected -> throw authRequestException

            else -> Objects.toString(authRequestException)
        }
    }

    private fun sendAction(action: OnAuthLoginAction) {
        // postValue works from any thread, but if several actions are posted before the main
        // thread runs, observers see only the last one.
        mutableOnLoginAction.postValue(action)
    }

    fun handleReturningToLoginAfterLogout() {
        // Uses setValue, so this must run on the main thread; clearing the flag makes the welcome
        // event fire once per completed login.
        if (isLoginCompleted) {
            mutableShouldShowWelcomeScreen.value = Event(true)
            isLoginCompleted = false
        }
    }

    /**
     * Returns the launched Job; a null loginHint goes straight to the config provider.
     */
    fun login(loginHint: String? = null) =
        viewModelScope.launch(showAuthHandler) {
            val configFromProvider = appAuthRequestConfigProvider.getAuthRequestConfig(loginHint)

            authRequestProvider.login(configFromProvider).collect { authResult ->
                when (authResult) {
                    is AuthResult.Success -> {
                        sendAction(OnAuthLoginAction.Succeeded(authResult.token))
                    }
                    is AuthResult.Failure -> {
                        // Logging comes before mapping, so rethrown errors are recorded too.
                        identityObservabilityLogger.logFailedAuth(authResult.exception)
                        handleLoginException(authResult.exception)
                    }
                    // This result sends nothing, unlike a Failure carrying the Cancelled
                    // exception, which sends AuthCancelled.
                    AuthResult.Cancelled -> Unit
                }
            }
        }

    fun userUpdated(userIdentifier: String) {
        firebaseWrapper.setUserIdentifier(userIdentifier)
        optimizelyAnalytics.setUserID(userIdentifier)
    }

    class Factory @Inject constructor(
        private val firebaseWrapper: FirebaseWrapper,
        private val optimizelyAnalytics: OptimizelyAnalytics,
        private val appAuthRequestConfigProvider: AppAuthRequestConfigProvider,
        private val authRequestProvider: AuthRequestProvider,
        private val identityObservabilityLogger: IdentityObservabilityLogger
    ) : ViewModelProvider.Factory {
        /**
         * create ignores modelClass and always builds a LoginViewModel, so the unchecked cast only
         * holds when that type is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginViewModel(
            firebaseWrapper = firebaseWrapper,
            optimizelyAnalytics = optimizelyAnalytics,
            appAuthRequestConfigProvider = appAuthRequestConfigProvider,
            authRequestProvider = authRequestProvider,
            identityObservabilityLogger = identityObservabilityLogger
        ) as T
    }
}
