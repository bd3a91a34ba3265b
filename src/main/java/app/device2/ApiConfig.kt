package app.device2

/**
 * Where HttpTool sends its requests: the base URL and the headers as alternating names and values.
 */
class ApiConfig(val baseUrl: String, val params: Array<String>)
