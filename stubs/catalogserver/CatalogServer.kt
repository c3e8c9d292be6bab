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
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * The catalog server stand-in. Every answer is computed from [data] and the request: object lists
 * filtered by their query parameters (ids, dates, any field), diffs since a date, removed ids,
 * single objects, the version and user infos, the document files; what is posted (quotes, project
 * imports, download-complete events, forms) is kept in [data] for tests to read.
 *
 * URL shapes (the `api/` prefix is optional, names are the app's endpoint names in lower case,
 * `-` read as `_`, trailing `/` ignored):
 * - `GET api/version`, `GET api/date`, `GET api/user_infos`, `GET api/diff?last_update_date=`
 * - `GET api/{endpoint}` (list), `POST api/{endpoint}` (list, filters in a JSON body),
 *   `GET api/{endpoint}/diff?last_update_date=`, `POST api/{endpoint}/to_remove` (form `ids[]`,
 *   `last_update_date`, `application`), `GET|POST api/{endpoint}/{id}` (one object)
 * - `POST api/download_complete_event` (form `application`), `POST api/quote` (JSON)
 * - `POST api/auth/connectAutoWithAuthToken/` (login), `POST api/smo/import/documentImportTalrerelProject/`
 * - any other `POST api/...`: a form, stored under its path
 * - `GET|HEAD files/...`: the document files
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

    /** Every call received so far, in order. */
    val requests: List<Request> get() = synchronized(requestLog) { requestLog.toList() }

    /** Sets one field of one object and bumps its modification date; returns the new date. */
    fun updateObject(endpoint: String, id: Long, field: String, value: Any?): Long = data.update(endpoint, id, field, value)

    /** Adds or replaces an object, dated now. */
    fun putObject(endpoint: String, row: Map<String, Any?>): Long = data.put(endpoint, row)

    /** Removes an object; later diffs report its id as removed. */
    fun removeObject(endpoint: String, id: Long): Boolean = data.remove(endpoint, id)

    /** What was posted, of one kind (`quote`, `project_import`, `download_complete_event`, `form`) or all. */
    fun posted(kind: String? = null): List<CatalogData.Posted> = data.posted(kind)

    private class Answer(val status: Int, val body: ByteArray?, val contentType: String = "application/json; charset=utf-8") {
        constructor(status: Int, json: Any?) : this(status, Json.write(json).toByteArray())
    }

    private class HttpError(val status: Int, message: String) : Exception(message)

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod.uppercase()
        val rawPath = exchange.requestURI.rawPath
        val rawQuery = exchange.requestURI.rawQuery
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
        val parts = path.trim('/').split('/').filter { it.isNotEmpty() }
        if (parts.firstOrNull() == "files") return file(path.trim('/'), method)
        val segments = (if (parts.firstOrNull() == "api") parts.drop(1) else parts)
            .map { it.replace('-', '_') }
        val query = parseForm(exchange.requestURI.rawQuery)
        val contentType = exchange.requestHeaders.getFirst("Content-Type")
        val bodyText = if (method == "POST" || method == "PUT") exchange.requestBody.readBytes().toString(Charsets.UTF_8) else ""
        val body = parseBody(contentType, bodyText)
        val head = segments.firstOrNull()?.lowercase() ?: throw HttpError(404, "No endpoint")

        if (method == "POST" && segments.size >= 2 && head == "auth" && segments[1].equals("connectAutoWithAuthToken", true)) {
            return login(body)
        }
        val user = authenticate(exchange, query, body as? Map<*, *>)
        if (requireAuth && user == null) throw HttpError(401, "Missing or wrong credentials")
        val email = user?.get("email") as String?

        if (head == "smo" && method == "POST") {
            val id = data.post("project_import", path, contentType, bodyText, body, email)
            val project = body as? Map<*, *>
            return Answer(200, mapOf("success" to true, "id" to id, "project_id" to id, "name" to project?.get("name")))
        }
        return when {
            head == "version" && segments.size == 1 -> version(baseUrlOf(exchange))
            head == "date" && segments.size == 1 -> Answer(200, mapOf("date" to data.serverDate()))
            head == "user_infos" && segments.size == 1 -> userInfos(user)
            head == "diff" && segments.size == 1 -> diffSummary(query)
            head == "download_complete_event" && method == "POST" -> {
                data.post("download_complete_event", path, contentType, bodyText, body, email)
                Answer(204, null as ByteArray?)
            }
            head == "quote" && method == "POST" -> {
                if (body !is Map<*, *>) throw HttpError(400, "A quote is a JSON object")
                data.post("quote", path, contentType, bodyText, body, email)
                Answer(201, null as ByteArray?)
            }
            head in data.endpoints -> endpoint(exchange, method, head, segments.drop(1), query, body, user)
            method == "POST" -> {
                val id = data.post("form", path, contentType, bodyText, body, email)
                Answer(200, mapOf("success" to true, "id" to id))
            }
            else -> throw HttpError(404, "Unknown endpoint $path")
        }
    }

    private fun endpoint(
        exchange: HttpExchange,
        method: String,
        name: String,
        rest: List<String>,
        query: Map<String, List<String>>,
        body: Any?,
        user: Map<String, Any?>?,
    ): Answer {
        // A POST of objects carries its filters in the JSON body, merged over the query.
        val params = LinkedHashMap(query)
        if (method == "POST" && body is Map<*, *> && rest.firstOrNull() != "to_remove") {
            for ((k, v) in body) params[k.toString()] = if (v is List<*>) v.map { it.toString() } else listOf(v.toString())
        }
        val base = baseUrlOf(exchange)
        return when {
            rest.isEmpty() -> list(name, params, base, user)
            rest.size == 1 && rest[0] == "diff" -> {
                if (sinceOf(params) == null) throw HttpError(400, "A diff needs last_update_date")
                list(name, params, base, user)
            }
            rest.size == 1 && rest[0] == "to_remove" && method == "POST" -> toRemove(name, body as? Map<*, *> ?: emptyMap<String, Any>())
            rest.size == 1 && rest[0].toLongOrNull() != null -> {
                val row = data.row(name, rest[0].toLong()) ?: throw HttpError(404, "No $name ${rest[0]}")
                Answer(200, withUrls(row, base))
            }
            else -> throw HttpError(404, "Unknown call $name/${rest.joinToString("/")}")
        }
    }

    private fun list(name: String, params: Map<String, List<String>>, base: String, user: Map<String, Any?>?): Answer {
        var rows: List<Map<String, Any?>> = data.rows(name)!!
        // A catalog access list holds the accesses of the user who asks.
        if (name == "catalog_accesses" && user != null) {
            rows = rows.filter { it["owner_user_id"] == null || it["owner_user_id"].toString() == user["id"].toString() }
        }
        idsOf(params)?.let { ids -> rows = rows.filter { CatalogData.idOf(it) in ids } }
        sinceOf(params)?.let { since -> rows = rows.filter { CatalogData.dateOf(it) > since } }
        val fields = rows.flatMap { it.keys }.toSet()
        for ((key, values) in params) {
            if (key in RESERVED || key !in fields) continue
            val wanted = values.flatMap { it.split(',') }.map { it.trim() }
            rows = rows.filter { row -> matches(row[key], wanted) }
        }
        val offset = params["offset"]?.firstOrNull()?.toIntOrNull()
            ?: params["page"]?.firstOrNull()?.toIntOrNull()?.let { page ->
                (page - 1).coerceAtLeast(0) * (params["per_page"]?.firstOrNull()?.toIntOrNull() ?: 100)
            } ?: 0
        val limit = params["limit"]?.firstOrNull()?.toIntOrNull() ?: params["per_page"]?.firstOrNull()?.toIntOrNull()
        val page = rows.drop(offset).let { if (limit != null) it.take(limit) else it }
        return Answer(200, page.map { withUrls(it, base) })
    }

    private fun toRemove(name: String, form: Map<*, *>): Answer {
        val sent = ((form["ids[]"] ?: form["ids"]) as? List<*>).orEmpty().mapNotNull { it.toString().toLongOrNull() }
        val since = CatalogData.parseDate(form["last_update_date"].let { if (it is List<*>) it.firstOrNull() else it })
        // Of the ids the app holds, those gone from the data; with no ids, those removed since the date.
        val ids = if (sent.isNotEmpty()) sent.filterNot { data.exists(name, it) }.distinct().sorted()
        else data.removedSince(name, since ?: 0L)
        return Answer(200, mapOf("ids" to ids, "date" to data.serverDate()))
    }

    private fun diffSummary(params: Map<String, List<String>>): Answer {
        val since = sinceOf(params) ?: 0L
        val summary = data.endpoints.mapNotNull { name ->
            val rows = data.rows(name)!!
            val updated = rows.count { CatalogData.dateOf(it) > since }
            val removed = data.removedSince(name, since).size
            if (updated == 0 && removed == 0) null
            else mapOf(
                "endpoint" to name,
                "updated" to updated,
                "removed" to removed,
                "last_update_date" to (rows.maxOfOrNull { CatalogData.dateOf(it) } ?: 0L),
            )
        }
        return Answer(200, summary)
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

    private fun login(body: Any?): Answer {
        val fields = (body as? Map<*, *>).orEmpty()
        fun field(vararg names: String): String? = names.firstNotNullOfOrNull { n ->
            when (val v = fields[n]) {
                is List<*> -> v.firstOrNull()?.toString()
                null -> null
                else -> v.toString()
            }
        }
        val login = field("email", "login", "username", "user")
        val password = field("password", "pass")
        val token = field("token", "auth_token", "authToken")
        val user = data.users.firstOrNull { u ->
            (login != null && password != null && login.equals(u["email"] as String?, true) && password == u["password"]) ||
                (token != null && token == u["auth_token"])
        } ?: throw HttpError(401, "Wrong credentials")
        val issued = UUID.randomUUID().toString().replace("-", "")
        tokens[issued] = user["email"] as String
        val public = user.filterKeys { it != "password" && it != "auth_token" }
        return Answer(200, mapOf("success" to true, "token" to issued, "access_token" to issued, "user" to public))
    }

    /**
     * The user a call is made for: an issued or fixed token (`access_token` query parameter,
     * `Authorization: Bearer`, `X-Auth-Token`), HTTP Basic credentials, or `email`/`login` and
     * `password` as query or form fields.
     */
    private fun authenticate(exchange: HttpExchange, query: Map<String, List<String>>, form: Map<*, *>?): Map<String, Any?>? {
        val headers = exchange.requestHeaders
        val authorization = headers.getFirst("Authorization")
        val candidates = listOfNotNull(
            query["access_token"]?.firstOrNull(),
            query["token"]?.firstOrNull(),
            (form?.get("access_token") as? List<*>)?.firstOrNull()?.toString(),
            headers.getFirst("X-Auth-Token"),
            headers.getFirst("X-Access-Token"),
            authorization?.takeIf { it.startsWith("Bearer ", true) || it.startsWith("Token ", true) }?.substringAfter(' ')?.trim(),
        )
        for (token in candidates) {
            val email = tokens[token]
            data.users.firstOrNull { (email != null && it["email"] == email) || it["auth_token"] == token }?.let { return it }
        }
        var login: String? = null
        var password: String? = null
        if (authorization != null && authorization.startsWith("Basic ", true)) {
            val decoded = runCatching { String(Base64.getDecoder().decode(authorization.substring(6).trim())) }.getOrNull()
            login = decoded?.substringBefore(':')
            password = decoded?.substringAfter(':', "")
        }
        fun field(name: String) = query[name]?.firstOrNull() ?: (form?.get(name) as? List<*>)?.firstOrNull()?.toString()
        login = login ?: field("email") ?: field("login")
        password = password ?: field("password")
        if (login == null || password == null) return null
        return data.users.firstOrNull { login.equals(it["email"] as String?, true) && password == it["password"] }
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

        /** Parameters that steer a call rather than filter objects by a field. */
        private val RESERVED = setOf(
            "access_token", "token", "application", "refresh", "page", "per_page", "limit", "offset",
            "lang", "locale", "language", "email", "login", "password", "ids", "ids[]", "id",
            "last_update_date", "since", "updated_since", "updated_at",
        )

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
            if (type.contains("x-www-form-urlencoded")) return parseForm(text)
            return runCatching { Json.parse(text) }.getOrElse { if (type.contains("json")) throw HttpError(400, "Bad JSON") else parseForm(text) }
        }

        private fun idsOf(params: Map<String, List<String>>): Set<Long>? {
            val raw = params["ids[]"] ?: params["ids"] ?: params["id"] ?: return null
            return raw.flatMap { it.trim('[', ']').split(',') }.mapNotNull { it.trim().toLongOrNull() }.toSet()
        }

        private fun sinceOf(params: Map<String, List<String>>): Long? =
            (params["last_update_date"] ?: params["since"] ?: params["updated_since"] ?: params["updated_at"])
                ?.firstOrNull()?.let { CatalogData.parseDate(it) }

        /** Whether a field value equals one of the wanted texts (a list value: contains one). */
        private fun matches(value: Any?, wanted: List<String>): Boolean = when (value) {
            null -> wanted.any { it == "null" || it.isEmpty() }
            is List<*> -> value.any { matches(it, wanted) }
            is Boolean -> wanted.any { it.equals(value.toString(), true) || it == (if (value) "1" else "0") }
            is Number -> wanted.any { w -> w.toDoubleOrNull()?.let { it == value.toDouble() } ?: false }
            else -> wanted.any { it.equals(value.toString(), true) }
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
