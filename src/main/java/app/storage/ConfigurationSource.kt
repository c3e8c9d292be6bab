/*
 * Each accessor returns the store for one kind of data. runInTransaction, inherited from
 * CoreComponent, lets calls to several of these stores be grouped together.
 */
package app.storage

import app.storage.repo.CaptureStore
import app.storage.repo.ConfigurationStore
import app.storage.repo.PreferenceStore
import app.storage.repo.ProjectStore
import app.storage.repo.TagStore

/**
 * The user's local data (local_database.db): preferences, tags, configurations, projects and
 * their environment captures, one store each; work on them can be grouped in one transaction.
 */
interface ConfigurationSource : CoreComponent {

    fun preferences(): PreferenceStore

    fun tags(): TagStore

    fun configuration(): ConfigurationStore

    fun projects(): ProjectStore

    fun environments(): CaptureStore
}
