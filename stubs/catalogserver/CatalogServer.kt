// Stands in for the app's catalog server: a small HTTP server on the JDK's
// com.sun.net.httpserver that answers the app's calls from the data set under
// stubs/catalog-server/ and keeps what the app posts, for tests and the start command.
package catalogserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * The catalog server stand-in. Every answer is computed from [data] and the request: object lists,
 * rows changed since a date, removed ids, the version, date and user infos, the document files;
 * what is posted (quotes, project imports, download-complete events) is kept in [data] for tests
 * to read.
 *
 * The calls are exactly those the app makes (`ApiConnection`, `ApiCallBuilder`, `ApiService`,
 * `EndpointDownload`, the download chain of `CacheService`), relative to the base URL:
 * - `POST api/auth/connectAutoWithAuthToken/` with the JSON `{"auth_token": ...}`: answers
 *   `access_token`, which every other `api/` call carries as its `access_token` query parameter
 * - `GET api/version/?refresh=&application=`, `GET api/date/`, `GET api/user_infos/`
 * - `GET api/{endpoint}/` (all rows), `GET api/{endpoint}/diff/?last_update_date=` (rows changed
 *   in that second or since, epoch seconds: the app may date its refresh by its own clock, in the
 *   second of a change), `POST api/{endpoint}/removed/` (form `ids[]`,
 *   `last_update_date`, `application`)
 * - `POST api/download_complete_event/` (form `application`), `POST api/quotes/` or
 *   `api/quote_ref_by_ids/` (JSON quote, by the app's quote mode),
 *   `POST api/smo/import/documentImportTalrerelProject/` (JSON project)
 * - `GET|HEAD files/...`: the document files, as the rows' URLs name them (no token)
 */
class CatalogServer(dataDir: File = File(DEFAULT_DATA_DIR)) {

    /** One call received, with the status answered. */
    data class Request(val method: String, val path: String, val query: String?, val status: Int)

    val data = CatalogData(dataDir)

    /** When false, calls need no credentials. */
    @Volatile
    var requireAuth = true

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private val failures = AtomicInteger(0)
    @Volatile
    private var failureStatus = 500
    private val tokens = java.util.concurrent.ConcurrentHashMap<String, String>()
    private val requestLog = java.util.Collections.synchronizedList(mutableListOf<Request>())
    @Volatile
    private var hold: Pair<String, java.util.concurrent.CountDownLatch>? = null
    private val holding = AtomicInteger(0)

    /** The port listened on; 0 until started. */
    @Volatile
    var port: Int = 0
        private set

    /** `http://127.0.0.1:{port}/`, the base URL to give the app. */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** Starts listening on 127.0.0.1:[port] (0 picks a free port) and returns the port got. */
    @Synchronized
    fun start(port: Int = 0): Int {
        check(server == null) { "Already started" }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        // Daemon threads, so a test or start run that forgets stop() can still exit.
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "catalog-server").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        executor = pool
        this.port = http.address.port
        return this.port
    }

    @Synchronized
    fun stop() {
        release()
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
        port = 0
    }

    /** Makes the next [count] calls fail with [status] (a server error by default). */
    fun failNext(count: Int = 1, status: Int = 500) {
        failureStatus = status
        failures.set(count)
    }

    /**
     * Holds the calls whose path starts with [prefix] until [release], as a slow server would:
     * a test acts in the middle of a download whatever the machine's speed.
     */
    fun hold(prefix: String) {
        hold = prefix to java.util.concurrent.CountDownLatch(1)
    }

    /** Lets the held calls, and those to come, be answered. */
    fun release() {
        hold?.second?.countDown()
        hold = null
    }

    /** How many calls the hold keeps waiting now. */
    val held: Int get() = holding.get()

    /** Every call received so far, in order. */
    val requests: List<Request> get() = synchronized(requestLog) { requestLog.toList() }

    /** Sets one field of one object and bumps its modification date; returns the new date. */
    fun updateObject(endpoint: String, id: Long, field: String, value: Any?): Long = data.update(endpoint, id, field, value)

    /** Adds or replaces an object, dated now. */
    fun putObject(endpoint: String, row: Map<String, Any?>): Long = data.put(endpoint, row)

    /** Removes an object; later diffs report its id as removed. */
    fun removeObject(endpoint: String, id: Long): Boolean = data.remove(endpoint, id)

    /** What was posted, of one kind (`quote`, `project_import`, `download_complete_event`) or all. */
    fun posted(kind: String? = null): List<CatalogData.Posted> = data.posted(kind)

    private class Answer(val status: Int, val body: ByteArray?, val contentType: String = "application/json; charset=utf-8") {
        constructor(status: Int, json: Any?) : this(status, Json.write(json).toByteArray())
    }

    private class HttpError(val status: Int, message: String) : Exception(message)

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod.uppercase()
        val rawPath = exchange.requestURI.rawPath
        val rawQuery = exchange.requestURI.rawQuery
        hold?.let { (prefix, latch) ->
            if (rawPath.startsWith(prefix)) {
                holding.incrementAndGet()
                try { latch.await() } finally { holding.decrementAndGet() }
            }
        }
        val answer = try {
            if (failures.getAndUpdate { if (it > 0) it - 1 else 0 } > 0) {
                Answer(failureStatus, mapOf("error" to "Failure asked by the test", "status" to failureStatus))
            } else {
                route(exchange, method, decode(rawPath))
            }
        } catch (e: HttpError) {
            Answer(e.status, mapOf("error" to e.message, "status" to e.status))
        } catch (e: Exception) {
            Answer(500, mapOf("error" to e.toString(), "status" to 500))
        }
        requestLog.add(Request(method, rawPath, rawQuery, answer.status))
        val body = answer.body
        if (body == null || method == "HEAD" || answer.status == 204) {
            if (body != null && method == "HEAD") exchange.responseHeaders.add("Content-Length", body.size.toString())
            exchange.responseHeaders.add("Content-Type", answer.contentType)
            exchange.sendResponseHeaders(answer.status, -1)
        } else {
            exchange.responseHeaders.add("Content-Type", answer.contentType)
            exchange.sendResponseHeaders(answer.status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        exchange.close()
    }

    private fun route(exchange: HttpExchange, method: String, path: String): Answer {
        if (path.startsWith("/files/")) return file(path.removePrefix("/"), method)
        // Every call of the app is `api/.../` relative to the base URL, ending with a slash.
        if (!path.startsWith("/api/") || !path.endsWith("/")) throw HttpError(404, "Unknown path $path")
        val segments = path.removePrefix("/api/").trimEnd('/').split('/')
        val query = parseForm(exchange.requestURI.rawQuery)
        val contentType = exchange.requestHeaders.getFirst("Content-Type")
        val bodyText = if (method == "POST") exchange.requestBody.readBytes().toString(Charsets.UTF_8) else ""
        val body = parseBody(contentType, bodyText)

        if (method == "POST" && segments == listOf("auth", "connectAutoWithAuthToken")) return login(body)
        val user = authenticate(query)
        if (requireAuth && user == null) throw HttpError(401, "Missing or wrong access token")
        val email = user?.get("email") as String?

        return when {
            method == "POST" && segments == listOf("smo", "import", "documentImportTalrerelProject") -> {
                val project = body as? Map<*, *> ?: throw HttpError(400, "A project is a JSON object")
                val id = data.post("project_import", path, contentType, bodyText, body, email)
                Answer(200, mapOf("success" to true, "id" to id, "name" to project["name"]))
            }
            method == "GET" && segments == listOf("version") -> version(baseUrlOf(exchange))
            method == "GET" && segments == listOf("date") -> Answer(200, mapOf("date" to data.serverDate()))
            method == "GET" && segments == listOf("user_infos") -> userInfos(user)
            method == "POST" && segments == listOf("download_complete_event") -> {
                val form = body as? Map<*, *> ?: throw HttpError(400, "A form is expected")
                if (form["application"] == null) throw HttpError(400, "No application")
                data.post("download_complete_event", path, contentType, bodyText, body, email)
                Answer(204, null as ByteArray?)
            }
            // The quote endpoint is named by the app's quote mode (`AppController.quoteEndpoint`).
            method == "POST" && (segments == listOf("quotes") || segments == listOf("quote_ref_by_ids")) -> {
                if (body !is Map<*, *>) throw HttpError(400, "A quote is a JSON object")
                data.post("quote", path, contentType, bodyText, body, email)
                Answer(201, null as ByteArray?)
            }
            segments.first() in data.endpoints -> endpoint(exchange, method, segments.first(), segments.drop(1), query, body, user)
            else -> throw HttpError(404, "Unknown endpoint $path")
        }
    }

    /** `GET api/{endpoint}/` (all rows), `GET api/{endpoint}/diff/` and `POST api/{endpoint}/removed/`. */
    private fun endpoint(
        exchange: HttpExchange,
        method: String,
        name: String,
        rest: List<String>,
        query: Map<String, List<String>>,
        body: Any?,
        user: Map<String, Any?>?,
    ): Answer {
        val base = baseUrlOf(exchange)
        return when {
            method == "GET" && rest.isEmpty() -> list(name, null, base, user)
            method == "GET" && rest == listOf("diff") -> {
                val since = query["last_update_date"]?.firstOrNull()?.toLongOrNull()
                    ?: throw HttpError(400, "A diff needs last_update_date")
                list(name, since, base, user)
            }
            method == "POST" && rest == listOf("removed") -> removed(name, body as? Map<*, *> ?: throw HttpError(400, "A form is expected"))
            else -> throw HttpError(404, "Unknown call $method $name/${rest.joinToString("/")}")
        }
    }

    /** The rows of [name], or those changed in the second [since] (epoch seconds) or after. */
    private fun list(name: String, since: Long?, base: String, user: Map<String, Any?>?): Answer {
        var rows: List<Map<String, Any?>> = data.rows(name)!!
        // A catalog access list holds the accesses of the user who asks.
        if (name == "catalog_accesses" && user != null) {
            rows = rows.filter { it["owner_user_id"] == null || it["owner_user_id"].toString() == user["id"].toString() }
        }
        if (since != null) rows = rows.filter { CatalogData.dateOf(it) >= since }
        return Answer(200, rows.map { withUrls(it, base) })
    }

    /**
     * The form of `ApiService.toRemove`: `ids[]` (the ids the app holds, none when its table is
     * empty), `last_update_date`, `application`. Answers which of those ids are gone, or with no
     * ids, those removed since the date.
     */
    private fun removed(name: String, form: Map<*, *>): Answer {
        val sent = (form["ids[]"] as? List<*>).orEmpty().map { it.toString().toLongOrNull() ?: throw HttpError(400, "Bad id $it") }
        val since = (form["last_update_date"] as? List<*>)?.firstOrNull()?.toString()?.toLongOrNull()
            ?: throw HttpError(400, "No last_update_date")
        if (form["application"] == null) throw HttpError(400, "No application")
        val ids = if (sent.isNotEmpty()) sent.filterNot { data.exists(name, it) }.distinct().sorted()
        else data.removedSince(name, since)
        return Answer(200, mapOf("ids" to ids, "date" to data.serverDate()))
    }

    private fun version(base: String): Answer {
        val version = CatalogData.deepCopy(data.version)
        version["date"] = data.serverDate()
        version["last_update_date"] = data.lastUpdateDate()
        return Answer(200, withUrls(version, base))
    }

    private fun userInfos(user: Map<String, Any?>?): Answer {
        val found = user ?: data.users.firstOrNull { it["default"] == true } ?: throw HttpError(401, "No user")
        val public = found.filterKeys { it != "password" && it != "auth_token" }
        return Answer(200, mapOf("user" to public, "date" to data.serverDate()))
    }

    /** The JSON body `{"auth_token": ...}` that `ApiConnection` logs in with; answers an access token. */
    private fun login(body: Any?): Answer {
        val token = (body as? Map<*, *>)?.get("auth_token") as? String ?: throw HttpError(400, "No auth_token")
        val user = data.users.firstOrNull { token == it["auth_token"] } ?: throw HttpError(401, "Wrong auth token")
        val issued = UUID.randomUUID().toString().replace("-", "")
        tokens[issued] = user["email"] as String
        val public = user.filterKeys { it != "password" && it != "auth_token" }
        return Answer(200, mapOf("success" to true, "access_token" to issued, "user" to public))
    }

    /** The user of the `access_token` query parameter that `AccessTokenInterceptor` adds. */
    private fun authenticate(query: Map<String, List<String>>): Map<String, Any?>? {
        val email = query["access_token"]?.firstOrNull()?.let { tokens[it] } ?: return null
        return data.users.firstOrNull { it["email"] == email }
    }

    private fun file(relative: String, method: String): Answer {
        if (method != "GET" && method != "HEAD") throw HttpError(405, "Files are read only")
        val file = data.localFile(relative) ?: throw HttpError(404, "No file $relative")
        return Answer(200, file.readBytes(), contentTypeOf(file.name))
    }

    /** The row with each `files/...` path made a full URL on the address the call came to. */
    private fun withUrls(row: Map<String, Any?>, base: String): Map<String, Any?> {
        fun convert(value: Any?): Any? = when (value) {
            is String -> if (value.startsWith("files/")) base + value else value
            is Map<*, *> -> value.entries.associate { it.key.toString() to convert(it.value) }
            is List<*> -> value.map { convert(it) }
            else -> value
        }
        @Suppress("UNCHECKED_CAST")
        return convert(row) as Map<String, Any?>
    }

    private fun baseUrlOf(exchange: HttpExchange): String =
        exchange.requestHeaders.getFirst("Host")?.let { "http://$it/" } ?: baseUrl

    companion object {
        /** The data set, relative to the project directory (where Maven runs). */
        const val DEFAULT_DATA_DIR = "stubs/catalog-server"

        private fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), "UTF-8")

        /** A query string or form body as name to values, in order; `a[]` keeps its brackets. */
        fun parseForm(raw: String?): Map<String, List<String>> {
            val result = LinkedHashMap<String, MutableList<String>>()
            if (raw.isNullOrEmpty()) return result
            for (pair in raw.split('&')) {
                if (pair.isEmpty()) continue
                val key = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
                val value = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
                result.getOrPut(key) { mutableListOf() }.add(value)
            }
            return result
        }

        private fun parseBody(contentType: String?, text: String): Any? {
            if (text.isBlank()) return null
            val type = contentType?.lowercase().orEmpty()
            // Retrofit sends @FormUrlEncoded calls as forms and @Body calls as JSON (Gson).
            return when {
                type.contains("x-www-form-urlencoded") -> parseForm(text)
                type.contains("json") -> runCatching { Json.parse(text) }.getOrElse { throw HttpError(400, "Bad JSON") }
                else -> throw HttpError(415, "Unsupported content type $contentType")
            }
        }

        private fun contentTypeOf(name: String): String = when (name.substringAfterLast('.').lowercase()) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "json", "g3dj" -> "application/json"
            "mp4" -> "video/mp4"
            else -> "application/octet-stream"
        }
    }
}
