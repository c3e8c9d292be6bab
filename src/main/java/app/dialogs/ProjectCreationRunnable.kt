/*
 * Runnable that, when run, passes its owner to ProcessingDialog.onRefreshViews.
 */
package app.dialogs

class ProjectCreationRunnable(val owner : ProcessingDialog) : Runnable {

    override fun run() {
        ProcessingDialog.onRefreshViews(owner)
    }
}
