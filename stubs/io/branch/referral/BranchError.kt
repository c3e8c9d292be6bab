// Stand-in for Branch's error type (Branch needs a key this project does not hold): only what a
// test hands to a session with Branch.simulateLinkClick.
package io.branch.referral

/**
 * An error reported to a session callback.
 */
class BranchError(val message: String, val errorCode: Int)
