/*
 * Runs the configurator's screenshot-generator tools on a logged-in session and checks the files
 * they write under the public Downloads and Pictures directories. It also checks that a predefined
 * project is read from its file. start turns on the ModelConfiguration flag and grants storage
 * write permission before each test, and stop turns the flag off again. The host getter reads the
 * project state that the configurator currently shows.
 */
package com.talrerel.quadenix.android.activities

import android.Manifest
import android.app.Application
import android.os.Environment
import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import host.Session
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The configurator's exports: the tools of the screenshot generator build. */
// The predefined project first: after the tools' export, the next configurator opened in the same run
// still showed the exported project.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class ExportActivityTest {
    /**
     * Robolectric's application, used for the Session rule and the permission grant.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The app on this host, logged in with the server's demo user. */
    @get:Rule
    val session = Session(app)

    @Before
    fun start() {
        // The build of the app that shows the tools (use_screenshot_generation), as the SDK reads it.
        ModelConfiguration.isScreenshotGenerator = true
        // The exports write to public storage, so the write permission is granted to the shadow
        // application.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun stop() {
        // The static flag stays set after a test, so it is put back for the test classes that run
        // afterwards.
        ModelConfiguration.isScreenshotGenerator = false
    }

    /**
     * The getter is read on every access and casts the interface store to ConfiguratorHost, so it
     * reflects the configurator opened most recently.
     */
    private val host get() = AppController.getInterfaceStore() as ConfiguratorHost

    @Test
    fun theToolsExportTheProjectShownAndItsModelReportItsPossibilitiesAndTakeItsScreenshot() {
        val screen = session.open3d().window.decorView
        session.tap(session.find(screen, "ralralix tools")!!)
        session.tap(session.find(screen, "Export json current")!!)
        session.settle()
        // In the app's folder of the downloads, under the project's name ("project" when it has none).
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // walk() searches the Downloads tree recursively. single() needs exactly one
        // "project.proj", otherwise it throws.
        val text = downloads.walk().single { it.name == "project.proj" }.readText()
        // The export is compact JSON, so the keys and values are matched with no spaces.
        assertTrue(text, text.contains("\"project_export_version\":1"))
        assertTrue(text, text.contains("\"furniture_id\":100"))
        // The model export: the configuration's file in its reference's folder, beside the
        // furniture's photo file if it has one.
        session.tap(session.find(screen, "Export models current")!!)
        session.settle()
        // Only the end of the path is matched, so the folder above "exports" can be any folder.
        val export = downloads.walk().single { it.path.endsWith("exports/INT-MB-060/MB-060.json") }.readText()
        assertTrue(export, export.startsWith("{\"furniture_id\":100,\"furniture_reference\":\"INT-MB-060\",\"theme_id\":1"))
        val errors = downloads.walk().single { it.name == "TalrerelScript Error Report.txt" }
        assertEquals("No error occured during script : Export configurations", errors.readText())
        // The possibilities report counts the furniture's configurations (its theme shown, with
        // each of the two accessories its location takes).
        session.tap(session.find(screen, "Report possibilities current")!!)
        session.settle()
        // trim() drops the whitespace around the one-line report.
        assertEquals("100 : 2 possibilities", downloads.walk().single { it.name == "TalrerelScript Report.txt" }.readText().trim())
        // The furniture's screenshot, in the app's folder of the pictures under its reference.
        session.tap(session.find(screen, "Screenshots furniture current")!!)
        session.settle()
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // The screenshot file must exist once and not be empty.
        assertTrue(pictures.walk().single { it.name == "INT-MB-060.png" }.length() > 0)
    }

    @Test
    fun aPredefinedProjectsFileIsReadIntoTheProjectShown() {
        // "Votre cuisine" opens the catalog's project file: a low and a wall unit.
        session.open3d(furniture = "Votre cuisine")
        // The file is read off the main thread before the project opens.
        repeat(10) { if (host.projectState.currentState.project.allConfigurations().size < 2) session.settle() }
        // After at most ten settles, the state is read once more. Fewer than two configurations
        // fails the next assertion.
        val project = host.projectState.currentState.project
        // Names are compared in the order allConfigurations returns them.
        assertEquals(listOf("Meuble bas 60", "Meuble haut 80"), project.allConfigurations().map { it.furniture().name() })
    }
}
