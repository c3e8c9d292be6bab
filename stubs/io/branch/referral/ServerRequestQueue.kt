// Stand-in for Branch's queue of server requests (Branch needs a key this project does not hold):
// it holds the session requests whose answer is not yet delivered.
package io.branch.referral

/**
 * Session requests waiting for their answer; clearing it drops their answers.
 */
class ServerRequestQueue internal constructor() {
    /**
     * Kept in memory only here; Branch's own queue also saves its requests to shared preferences.
     */
    private val queue = mutableListOf<ServerRequestInitSession>()

    internal fun enqueue(request: ServerRequestInitSession) {
        queue.add(request)
    }

    internal fun remove(request: ServerRequestInitSession): Boolean = queue.remove(request)

    fun clear() {
        queue.clear()
    }
}

/**
 * A request to open a session, with the callback that gets its answer.
 */
class ServerRequestInitSession internal constructor(
    internal val callback: Branch.BranchReferralInitListener?,
)
