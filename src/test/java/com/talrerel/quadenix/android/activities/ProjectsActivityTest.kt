package com.talrerel.quadenix.android.activities

import android.app.Application
import android.content.DialogInterface
import android.database.DatabaseUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.cache.sqlite.LocalDatabase
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.runtime.Project
import host.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The projects screen on the projects saved in the local database. */
@RunWith(RobolectricTestRunner::class)
class ProjectsActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The app on this host, logged in with the server's demo user. */
    @get:Rule
    val session = Session(app)

    @Test
    fun aCreatedProjectIsListedAndTaggedInItsDetails() {
        AppController.projectService().createProject(Project().apply { setName("Cuisine Dupont") })
        session.settle()
        val activity = Robolectric.buildActivity(ProjectsActivity::class.java).setup().get()
        session.settle()
        val screen = activity.window.decorView
        assertNull(session.find(screen, "No project"))
        // Once the projects are loaded, the bottom bar's delete button (after back and the spacer) is on.
        assertTrue(activity.findViewById<ViewGroup>(R.id.fragment_project_bottom_buttons).getChildAt(2).isEnabled)
        // A finger on the row opens it: the closed search panel over the list takes no touch.
        session.touch(session.find(screen, "Cuisine Dupont")!!)
        session.settle()
        // A tag with no name is refused, with the field's error, and adds no chip.
        val tagField = edit(activity.findViewById(R.id.item_tag_add_input_container))!!
        session.tap(activity.findViewById(R.id.item_tag_add))
        assertNull(activity.findViewById<TextView>(R.id.item_tag_name))
        assertNotNull(tagField.error)
        // A tag typed in the details is added to the project.
        tagField.setText("Dupont")
        session.tap(activity.findViewById(R.id.item_tag_add))
        session.settle()
        assertEquals("Dupont", activity.findViewById<TextView>(R.id.item_tag_name).text.toString())
        // Delete asks first, then removes the project from the database.
        session.tap(session.find(screen, "Delete")!!)
        session.settle()
        session.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        session.settle()
        assertNotNull(session.find(screen, "No project"))
    }

    @Test
    fun theNameAndCustomerEditedInTheDetailsAreKeptInTheProjectsRow() {
        AppController.projectService().createProject(Project().apply { setName("My project") })
        session.settle()
        val rows = { DatabaseUtils.queryNumEntries(LocalDatabase.instance!!.database, "project") }
        val before = rows()
        val activity = Robolectric.buildActivity(ProjectsActivity::class.java).setup().get()
        session.settle()
        val screen = activity.window.decorView
        session.tap(session.find(screen, "My project")!!)
        field(screen, "Name")!!.apply { requestFocus() }.setText("Bureau Martin")
        field(screen, "Customer")!!.apply { requestFocus() }.setText("M. Martin")
        activity.onBackPressed()
        session.settle()
        assertNotNull(session.find(screen, "Bureau Martin"))
        assertNotNull(session.find(screen, "Customer : M. Martin"))
        // The project's own row is updated: no copy is left.
        assertEquals(before, rows())
        // The storage outlives the test: the project goes, as the user deletes it.
        session.tap(session.find(screen, "Bureau Martin")!!)
        session.tap(session.find(screen, "Delete")!!)
        session.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
    }

    @Test
    fun aFurnitureAddedToAProjectOpenedFromItsDetailsIsThereWhenItIsOpenedAgain() {
        AppController.projectService().createProject(Project().apply { setName("My project") })
        session.settle()
        val rows = { DatabaseUtils.queryNumEntries(LocalDatabase.instance!!.database, "project") }
        val before = rows()
        val projects = Robolectric.buildActivity(ProjectsActivity::class.java).setup()
        session.settle()
        val screen = projects.get().window.decorView
        session.tap(session.find(screen, "My project")!!)
        // The configurator opened from the details and left, as the device starts it over the projects and goes back.
        val open3d = {
            session.tap(session.find(screen, "Display in 3D")!!)
            projects.pause().stop()
            session.openConfigurator().window.decorView
        }
        val leave3d = { session.close3d(); projects.restart().resume(); session.settle() }
        val configurator = open3d()
        session.tap(session.find(configurator, "add furniture")!!)
        session.tap(session.find(configurator, "Cuisines")!!)
        session.tap(session.find(configurator, "Meubles bas")!!)
        session.tap(session.find(configurator.findViewById(R.id.fragment_furniture_recycler), "Meuble bas 60")!!)
        leave3d()
        // Opened again from the details, it has the furniture: the change went to the project's own row.
        open3d()
        val project = (AppController.getInterfaceStore() as ConfiguratorHost).projectState.currentState.project
        assertEquals(listOf("Meuble bas 60"), project.allConfigurations().map { it.furniture().name() })
        assertEquals(before, rows())
        leave3d()
        session.tap(session.find(screen, "Delete")!!)
        session.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
    }

    @Test
    fun theSortOrdersTheProjectsTheSearchKeepsThoseWhoseNameMatchesTheBarGoesBackAndDeletesThemAll() {
        AppController.projectService().createProject(Project().apply { setName("Cuisine Dupont") })
        AppController.projectService().createProject(Project().apply { setName("Salon Martin") })
        session.settle()
        // "Cuisine Dupont" was saved long before: the default order, most recent first, lists it last.
        LocalDatabase.instance!!.database.execSQL("UPDATE project SET updated_at = ? WHERE name = ?", arrayOf("2020-01-01 09:00:00", "Cuisine Dupont"))
        val activity = Robolectric.buildActivity(ProjectsActivity::class.java).setup().get()
        session.settle()
        fun names() = activity.findViewById<RecyclerView>(R.id.fragment_project_recycler).let { list ->
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.item_project_name)?.text?.toString() }
        }
        assertEquals(listOf("Salon Martin", "Cuisine Dupont"), names())
        // The bottom bar: back, the spacer, then delete, sort and search, all shown.
        val bar = activity.findViewById<ViewGroup>(R.id.fragment_project_bottom_buttons)
        assertTrue((2..4).all { bar.getChildAt(it).visibility == View.VISIBLE })
        session.tap(bar.getChildAt(3))
        session.settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val options = dialog.listView
        val byName = (0 until options.count).first { options.adapter.getItem(it) == "Name, Z to A" }
        options.performItemClick(options.getChildAt(byName), byName, byName.toLong())
        session.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        session.settle()
        assertEquals(listOf("Salon Martin", "Cuisine Dupont"), names())
        session.tap(bar.getChildAt(4))
        session.settle()
        edit(activity.findViewById(R.id.string_search_grid))!!.setText("Cuisine")
        session.tap(session.find(activity.window.decorView, "Search")!!)
        session.settle()
        assertEquals(listOf("Cuisine Dupont"), names())
        // The bar's Back returns to the list; its Delete asks, then deletes every project.
        session.tap(bar.getChildAt(0))
        assertEquals(listOf("Salon Martin", "Cuisine Dupont"), names())
        session.tap(bar.getChildAt(2))
        session.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        session.settle()
        assertNotNull(session.find(activity.window.decorView, "No project"))
    }

    /** The field whose hint is [hint] under [view]. */
    private fun field(view: View, hint: String): EditText? = when {
        view is EditText && view.hint?.toString() == hint -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { field(view.getChildAt(it), hint) }
        else -> null
    }

    private fun edit(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { edit(view.getChildAt(it)) }
        else -> null
    }
}
