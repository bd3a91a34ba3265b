/*
 * Sends GET and POST requests through one shared OkHttp client and delivers each outcome to a
 * ResponseCallback on the main thread. Each call builds the URL from ApiConfig.baseUrl plus a path
 * and adds headers from config.params, taken as name/value pairs. OkHttp runs the call on its own
 * threads, where the Get and Post callback handlers read the body and then post onResponse or
 * onFailure to mainHandler. The two handlers differ only in the failure text they pass.
 */
package app.device2

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.IOException

object HttpTool {
        /**
         * Callback work is posted onto the main looper, so ResponseCallback methods run on the UI
         * thread whichever OkHttp thread finished the call.
         */
        val mainHandler = Handler(Looper.getMainLooper())
        /**
         * A single client serves all requests, so every call shares its connection pool and
         * dispatcher.
         */
        private val client = OkHttpClient()


        private class GetCallbackHandler(private val callback: ResponseCallback) : Callback {
                override fun onFailure(call: Call, e: IOException) {
                        Log.i(
                                "HttpTool",
                                "performGet#onFailure: ${e}"
                        )
                        mainHandler.post {
                                notifyFailure(e, callback)
                        }

                }

                override fun onResponse(call: Call, response: Response) {
                        Log.i(
                                "HttpTool",
                                "performGet#onResponse: ${response.code}"
                        )
                        // use closes the response on every exit, including the early return below,
                        // because use is inline and that return leaves onResponse itself.
                        response.use {
                                val code = response.code
                                val headers = response.headers
                                // The body is read into a string here on the OkHttp thread,
                                // because it cannot be read once the response is closed. A read
                                // error is reported as a failure instead of a response.
                                val body = try {
                                        response.body?.string()
                                } catch (e: IOException) {
                                        mainHandler.post {
                                                notifyFailure(e, callback)
                                        }
                                        return
                                }

                                // The callback receives only plain values (code, headers, body
                                // string), because the response is already closed by the time this
                                // runs on the main thread.
                                mainHandler.post {
                                        notifySuccess(response, callback, code, headers, body)
                                }
                        }
                }

                // Runs on the main thread and passes the exception along with a fixed user-facing
                // message.
                private fun notifyFailure(e: IOException, callback: ResponseCallback) {
                        Log.i(
                                "HttpTool",
                                "performGet#onFailure#mainthread: ${e}"
                        )
                        callback.onFailure(e, "Netzwerkfehler (get)")
                }

                private fun notifySuccess(
                        response: Response,
                        callback: ResponseCallback,
                        code: Int,
                        headers: Headers,
                        body: String?
                ) {
                        Log.i(
                                "HttpTool",
                                "performGet#onResponse#mainthread: ${response.code} ${response.body}"
                        )
                        callback.onResponse(code, headers, body)
                }

        }

        /**
         * Follows the same flow as GetCallbackHandler, and only its failure message names post.
         */
        private class PostCallbackHandler(private val callback: ResponseCallback) : Callback {
                override fun onFailure(call: Call, e: IOException) {
                        Log.i(
                                "HttpTool",
                                "performGet#onFailure: ${e}"
                        )
                        mainHandler.post {
                                notifyFailure(e, callback)
                        }

                }

                override fun onResponse(call: Call, response: Response) {
                        Log.i(
                                "HttpTool",
                                "performGet#onResponse: ${response.code}"
                        )
                        response.use {
                                val code = response.code
                                val headers = response.headers
                                val body = try {
                                        response.body?.string()
                                } catch (e: IOException) {
                                        mainHandler.post {
                                                notifyFailure(e, callback)
                                        }
                                        return
                                }

                                mainHandler.post {
                                        notifySuccess(response, callback, code, headers, body)
                                }
                        }
                }

                private fun notifyFailure(e: IOException, callback: ResponseCallback) {
                        Log.i(
                                "HttpTool",
                                "performGet#onFailure#mainthread: ${e}"
                        )
                        callback.onFailure(e, "Netzwerkfehler (post)")
                }

                private fun notifySuccess(
                        response: Response,
                        callback: ResponseCallback,
                        code: Int,
                        headers: Headers,
                        body: String?
                ) {
                        Log.i(
                                "HttpTool",
                                "performGet#onResponse#mainthread: ${response.code} ${response.body}"
                        )
                        callback.onResponse(code, headers, body)
                }
        }

        /**
         * Sends postData as a JSON POST asynchronously. A null config returns at once without
         * calling the callback, so the caller gets no signal.
         */
        fun performPost(
                config: ApiConfig?, url: String, postData: String, callback: ResponseCallback
        ) {
                Log.i("HttpTool", "performPOST: ${url} ${config}")

                if (config == null) return

                val requestBody = postData.toRequestBody(JsonMedia.getJsonMediaType())
                val requestBuilder = Request.Builder().url("${config.baseUrl}$url")
                try {
                        requestBuilder.apply {
                                // params must hold an even number of entries, read as header name
                                // then value, so [A, 1, B, 2] adds the headers A: 1 and B: 2.
                                for (i in 0 until config.params.size step 2) {
                                        addHeader(
                                                config.params[i], config.params[i + 1]
                                        )
                                }
                        }
                } catch (e: IllegalArgumentException) {
                        callback.onFailure(
                                e, "Konfigurationsfehler in json.cfg"
                        )
                        return
                }
                val request = requestBuilder.post(requestBody).build()

                // enqueue returns at once, and the result arrives later through
                // PostCallbackHandler.
                client.newCall(request)
                        .enqueue(
                                PostCallbackHandler(callback)
                        )
        }


        /**
         * Sends a GET asynchronously. Unlike performPost, a null config is reported through
         * onFailure.
         */
        fun performGet(config: ApiConfig?, url: String, callback: ResponseCallback) {
                Log.i("HttpTool",
                        "performGet: $url $config")

                if (config == null) {
                        callback.onFailure(
                                IllegalArgumentException("Context is null"),
                                "performGet ohne Kontext nicht erlaubt."
                        )
                        return
                }

                // baseUrl and url are joined with no separator added, so one of them must supply
                // the slash.
                val request = Request.Builder().url(config.baseUrl + url)

                try {
                        for (i in 0 until config.params.size step 2) {
                                request.addHeader(config.params[i], config.params[i + 1])
                        }
                } catch (e: IllegalArgumentException) {
                        callback.onFailure(e, "Konfigurationsfehler in json.cfg")
                        return
                }

                // The request has no body, and its headers come only from config.params.
                client.newCall(request.build()).enqueue(
                                GetCallbackHandler(callback)
                        )
        }
}
