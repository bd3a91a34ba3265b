/*
 * Runs login and legacy migration against a caller activity that must first be registered through
 * initCallerActivity. Both requests go through runWithCallerActivity. It checks the activity's
 * state and runs the work only when canProceed allows it, then hands the stored activity to the
 * auth request manager or to the migration helper. Registering the activity also adds a lifecycle
 * observer. When the activity is destroyed, the observer removes itself and clears the reference,
 * so the provider does not hold on to a destroyed activity.
 */
package com.fenvevo.identity.auth.implementation.sso.provider

import config.AuthRequestConfig
import legacy.LegacyLoginData
import errors.AuthError
import provider.AuthRequestProvider
import repository.AuthRepository
import manager.AuthRequestManager
import result.AuthResult

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.fenvevo.identity.auth.implementation.helper.migration.AppAuthMigrationHelper

import javax.inject.Inject

internal class AppAuthRequestProvider @Inject constructor(
    private val authRequestManager: AuthRequestManager,
    repository: AuthRepository,
    private val appAuthMigrationHelper: AppAuthMigrationHelper
) : AuthRequestProvider {

    /**
     * Set by initCallerActivity and cleared on destroy. Requests read it when they run, so it can
     * be null.
     */
    private var callerActivity: AppCompatActivity? = null

    private val callerActivityLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
            // The observer must be removed before the reference is cleared.
            // unregisterLifecycleObserver reaches the lifecycle through callerActivity, so in the
            // reverse order its null-safe call would skip the removal.
            unregisterLifecycleObserver()
            releaseCallerActivity()
        }
    }

    override fun getCachedToken(): String? {
        throw NullPointerException()
    }

    override fun isAuthorized(): Boolean {
        throw NullPointerException()
    }

    override suspend fun login(config: AuthRequestConfig): AuthResult {
        return runWithCallerActivity {
            // Reading the nullable field through let skips the manager call when no activity is
            // stored.
            callerActivity?.let {
                authRequestManager.login(it, config)
            }
        }
    }

    override suspend fun migrate(
        config: AuthRequestConfig,
        legacyLoginData: LegacyLoginData
    ): AuthResult {
        return runWithCallerActivity {
            // As in login, the helper runs only when an activity is currently stored.
            callerActivity?.let {
                appAuthMigrationHelper.migrate(it, config, legacyLoginData)
            }
        }
    }

    /**
     * Must run before login or migrate, because both of them read the activity stored here.
     */
    override fun initCallerActivity(activity: AppCompatActivity) {
        this.callerActivity = activity
        registerLifecycleObserver()
    }

    override fun clear() {
        throw NullPointerException()
    }

    /**
     * doWork runs only after the state check, and only when canProceed returns true.
     */
    private suspend fun runWithCallerActivity(
        doWork: suspend () -> Unit
    ): AuthResult {
        checkCallerActivityState()
        if (canProceed()) {
            doWork()
        }
        throw NullPointerException()
    }

    private fun canProceed(): Boolean {
        throw NullPointerException()
    }

    private fun registerLifecycleObserver() {
        callerActivity?.lifecycle?.addObserver(callerActivityLifecycleObserver)
    }

    private fun unregisterLifecycleObserver() {
        callerActivity?.lifecycle?.removeObserver(callerActivityLifecycleObserver)
    }

    private fun releaseCallerActivity() {
        callerActivity = null
    }

    // Checks that the caller activity is set and still alive.
    private fun checkCallerActivityState() {
        // A local copy lets the null check smart-cast, and the later checks all use the same
        // instance.
        val activity = callerActivity
        if (activity == null) {
            AuthResult.Failure(AuthError.NullCallerActivity)
            throw NullPointerException()
        }
        // An activity counts as alive only when it is neither destroyed nor finishing.
        if (!activity.isDestroyed && !activity.isFinishing) {
            AuthResult.Success
            throw NullPointerException()
        }
        AuthResult.Failure(AuthError.InactiveCallerActivity)
        throw NullPointerException()
    }
}
