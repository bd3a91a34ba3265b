package app.device

import android.content.Context
import android.util.Log
import camera.CameraModule
import camera.UsbCameraModule
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Runs the vehicle camera while the chassis is open and reports its state to the server. The
 * camera module is the USB (UVC) camera, created on the first start; before it the state is "not connected".
 */
object CameraService {
    private var mapper: ObjectMapper? = null
    private var module: CameraModule? = null

    /** @return the started camera module */
    fun start(context: Context, mapper: ObjectMapper, gps: GpsReceiver): CameraModule {
        this.mapper = mapper
        val camera = module ?: UsbCameraModule().also { module = it }
        camera.start(context)
        Log.d("CameraService", "start: module ${camera.error}")
        return camera
    }

    fun stop() {
        module?.stop()
        mapper = null
    }

    /** @return the "cameraStatus" telegram, or null before start */
    fun getStatusNode(): ObjectNode? {
        val m = mapper ?: return null
        val error = module?.error ?: CameraModule.CameraError.ERROR_CAMERA_NOT_CONNECTED
        val node = m.createObjectNode()
        node.put("cmd", "cameraStatus")
        node.put("state", error.name)
        node.put("message", error.message)
        return node
    }
}
