package app.main.core.logic.application.stores.project

/**
 * The project operations the app controller hands out ([AppController.getAccessoryStore][app.analytics2.AppController.getAccessoryStore]);
 * `ProjectManager` carries them out.
 */
interface ProjectActions
