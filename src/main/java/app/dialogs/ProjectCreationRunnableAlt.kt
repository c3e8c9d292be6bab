/*
 * Second Runnable that likewise passes its owner to ProcessingDialog.onRefreshViews.
 */
package app.dialogs

class ProjectCreationRunnableAlt(val owner : ProcessingDialog) : Runnable {

    override fun run() {
        ProcessingDialog.onRefreshViews(owner)
    }
}
