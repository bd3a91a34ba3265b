package app.device

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import base.BaseApplication
import java.lang.ref.WeakReference

/**
 * Run time permissions: the set the S-Box connection needs (Bluetooth, location, notifications)
 * and single ones such as the camera for the voucher scanner.
 */
object PermissionHelper {

    enum class Permission(val names: Array<String>) {
        CAMERA(arrayOf(Manifest.permission.CAMERA))
    }

    /**
     * Receives the end of a permission request, whatever the user chose.
     */
    interface PermissionCallback {
        fun onPermissionResult()
    }

    /** The launcher registered by the attached activity. */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null

    /** The activity that registered the launcher; its context answers the permission checks. */
    private var attachedActivity = WeakReference<Activity>(null)

    /** Runs when the pending request has ended. Null if there is no pending request. */
    private var pendingResult: Runnable? = null

    /**
     * Permissions for connecting to the S-Box: the Bluetooth box, GPS and the foreground
     * notification.
     */
    private val connectPermissions: Array<String>
        get() {
            val list = mutableListOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                list.add(Manifest.permission.BLUETOOTH_SCAN)
                list.add(Manifest.permission.BLUETOOTH_CONNECT)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                list.add(Manifest.permission.POST_NOTIFICATIONS)
            }
            return list.toTypedArray()
        }

    /**
     * Registers the request launcher; androidx requires this before the activity is started, so it
     * belongs in onCreate.
     */
    fun attach(activity: ComponentActivity) {
        attachedActivity = WeakReference(activity)
        permissionLauncher = activity.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result -> onRequestResult(result) }
    }

    private fun onRequestResult(result: Map<String, Boolean>) {
        Log.i("PermissionHelper", "permission result: $result")
        val callback = pendingResult
        pendingResult = null
        callback?.run()
    }

    private fun isGranted(context: Context, names: Array<String>): Boolean {
        return names.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun checkContext(): Context? = attachedActivity.get() ?: BaseApplication.getAppContext()

    /**
     * True if the permissions for the S-Box connection are granted.
     */
    fun hasPermissions(context: Context): Boolean = isGranted(context, connectPermissions)

    /**
     * True once an activity is attached and it holds the permissions for the S-Box connection.
     */
    fun isReady(): Boolean {
        val activity = attachedActivity.get() ?: return false
        return hasPermissions(activity)
    }

    /**
     * Runs the action at once if the permissions are granted, else asks the user for them and runs
     * the action when the request has ended; the action checks the result itself.
     */
    fun ensurePermissions(activity: Activity, action: Runnable) {
        if (hasPermissions(activity)) {
            action.run()
            return
        }
        request(connectPermissions, action)
    }

    /**
     * Asks the user for the missing permissions of the S-Box connection.
     */
    fun requestPermissions(activity: Activity) {
        request(connectPermissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray(), null)
    }

    fun isGranted(permission: Permission): Boolean {
        val context = checkContext() ?: return false
        return isGranted(context, permission.names)
    }

    /**
     * Asks for a single permission; the callback runs when the request has ended, or at once if
     * the permission is already granted.
     */
    fun requestPermission(activity: Activity, permission: Permission, callback: PermissionCallback) {
        if (isGranted(activity, permission.names)) {
            callback.onPermissionResult()
            return
        }
        request(permission.names, Runnable { callback.onPermissionResult() })
    }

    private fun request(names: Array<String>, onResult: Runnable?) {
        val launcher = permissionLauncher
        if (launcher == null || names.isEmpty()) {
            onResult?.run()
            return
        }
        // A second request while one is pending replaces its callback.
        pendingResult = onResult
        launcher.launch(names)
    }

    /**
     * Opens the app's page in the system settings, where the user can grant the permission.
     */
    fun openSettings(permission: Permission, activity: Activity) {
        Log.i("PermissionHelper", "openSettings for $permission")
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.packageName, null)
        )
        activity.startActivity(intent)
    }
}
