package app.main.core.logic.application.stores.project

/**
 * The project operations the app controller hands out ([AppController.getAccessoryStore][app.analytics2.AppController.getAccessoryStore]):
 * the name `AppController` gives `ProjectService`, which `ProjectManager` carries out.
 */
typealias ProjectActions = app.project.actions.ProjectService
