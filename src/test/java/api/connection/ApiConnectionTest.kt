/*
 * Runs the app's API connection against a catalog server that the test starts on a free local
 * port. Before each test the server starts, its address is written to the connection's shared
 * preferences and the connection is instantiated; after each test the server stops. Tokens are
 * changed the same way, each change followed by reset so that the next api call reads it.
 */
package api.connection

import android.content.Context
import catalogserver.CatalogServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException

/** The app's calls to the catalog server, through the settings that point it at 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class ApiConnectionTest {

    private val server = CatalogServer()
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Port 0 lets the system choose a free port, and start returns the port it bound.
        val port = server.start(0)
        // commit writes synchronously, so instantiate reads the new address.
        settings().putString(ApiConnection.URL_KEY, "http://127.0.0.1:$port").commit()
        ApiConnection.instantiate(context)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun settings() = context.getSharedPreferences(ApiConnection.PREFERENCES, Context.MODE_PRIVATE).edit()

    @Test
    fun logsInWithTheTokenThenReadsTheCatalogsAndTheUser() {
        val api = ApiConnection.api(ApiConnection.Mode.DIRECT).blockingGet()

        val catalogs = api.objects("api/catalogs/", emptyMap()).blockingFirst()
        assertEquals(2, catalogs.size)
        val user = api.`object`("api/user_infos/", emptyMap()).blockingFirst()["user"] as Map<*, *>
        assertEquals("demo@example.com", user["email"])
    }

    @Test
    fun aWrongTokenIsRefusedAndANewSettingIsReadAfterReset() {
        settings().putString(ApiConnection.TOKEN_KEY, "not-a-token").commit()
        ApiConnection.reset()
        // runCatching keeps the failure as a value, and the assertion below requires an
        // HttpException with status 401.
        val refused = runCatching { ApiConnection.api(ApiConnection.Mode.DIRECT).blockingGet() }.exceptionOrNull()
        assertTrue(refused is HttpException && refused.code() == 401)

        settings().putString(ApiConnection.TOKEN_KEY, "pro-token-13").commit()
        ApiConnection.reset()
        val api = ApiConnection.api(ApiConnection.Mode.DIRECT).blockingGet()
        val user = api.`object`("api/user_infos/", emptyMap()).blockingFirst()["user"] as Map<*, *>
        assertEquals("pro@example.com", user["email"])
    }
}
