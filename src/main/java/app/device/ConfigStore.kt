package app.device

import android.util.Log
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.MissingNode
import welvorix.sboxapp.TerminalApplication
import java.io.File

/**
 * Sections of cfg.json, the configuration file the server sends (stored by ServiceHandle.onRecord).
 * The file is read again whenever it changed.
 */
object ConfigStore {
    private var mapper: ObjectMapper? = null
    private var root: JsonNode? = null
    private var loadedAt = 0L

    fun init(mapper: ObjectMapper) {
        this.mapper = mapper
        clear()
    }

    fun clear() {
        root = null
        loadedAt = 0L
    }

    /** @return the section, a missing node when it or the file is absent */
    @Synchronized
    fun getSection(name: String): JsonNode {
        val file = File(TerminalApplication.getInstance().filesDir, "cfg.json")
        if (root == null || file.lastModified() != loadedAt) {
            root = try {
                if (file.exists()) (mapper ?: ObjectMapper().also { mapper = it }).readTree(file) else null
            } catch (e: Exception) {
                Log.e("ConfigStore", "cfg.json: $e")
                null
            }
            loadedAt = file.lastModified()
        }
        return root?.path(name) ?: MissingNode.getInstance()
    }

    /** True when the SumUp section asks for the transaction progress to be reported. */
    fun isProgressReportEnabled(): Boolean =
        getSection("SumupPayment").path("progressReport").asBoolean(false)
}
