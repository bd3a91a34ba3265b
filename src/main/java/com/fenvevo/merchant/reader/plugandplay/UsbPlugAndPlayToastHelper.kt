/*
 * Shows a short themed toast for a USB plug-and-play connection state. showToast switches to the
 * main dispatcher, so callers on background dispatchers, such as the controller's IO scope, can
 * call it directly. It maps the state to a toast type and a string resource, then builds the toast
 * through ToastFactory with a themed context. Finally it places the toast at the bottom of the
 * screen, offset by a dimension margin.
 */
package com.fenvevo.merchant.reader.plugandplay

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.Toast
import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.designlib.circuitui.components.ToastFactory
import com.fenvevo.designlib.circuitui.components.ToastMessage
import com.fenvevo.merchant.reader.R
import toast.ToastType
import javax.inject.Inject
import kotlinx.coroutines.withContext

internal class UsbPlugAndPlayToastHelper @Inject constructor(
    private val context: Context,
    private val dispatcherProvider: CoroutinesDispatcherProvider,
) {
    enum class ConnectionState {
        USB_CONNECTION_SUCCESSFUL, USB_CONNECTION_FAILED, USB_DISCONNECTED
    }

    suspend fun showToast(connectionState: ConnectionState) {
        withContext(dispatcherProvider.main) {
            // Success uses Confirm; failure and disconnection both use Notify and differ only in
            // their text.
            val (toastType, toastMessageResId) = when (connectionState) {
                ConnectionState.USB_CONNECTION_SUCCESSFUL ->
                    ToastType.Confirm to R.string.sumup_solo_plug_and_play_connection_success_message

                ConnectionState.USB_CONNECTION_FAILED ->
                    ToastType.Notify to R.string.sumup_solo_plug_and_play_connection_failure_message

                ConnectionState.USB_DISCONNECTED ->
                    ToastType.Notify to R.string.sumup_solo_plug_and_play_connection_disconnected_message
            }

            // The theme wrapper is used only to build the toast view; the message text is read
            // from the plain context.
            val themedContext = ContextThemeWrapper(context, R.style.SumUpTheme)

            val toastMessage = ToastMessage(
                type = toastType,
                message = context.resources.getString(toastMessageResId),
                isLongDuration = false,
            )

            val toast: Toast = ToastFactory.create(
                context = themedContext,
                toastMessage = toastMessage,
            )

            // The horizontal offset is 0 and the vertical offset is the dimension in pixels,
            // truncated by toInt, so 42.8 becomes 42.
            toast.setGravity(
                Gravity.BOTTOM,
                0,
                context.resources.getDimension(R.dimen.margin_16x).toInt(),
            )

            toast.show()
        }
    }
}
