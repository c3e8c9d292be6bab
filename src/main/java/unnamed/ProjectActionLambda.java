/*
 * Function1 called with the clicked View that acts on the project shown by a
 * ProjectDetailsFragment, reached through the owner ProjectDetailsBinder's this$0. Index 0 opens
 * the project and 1 shares it, both through the fragment's projectController, passing the value of
 * fragment.project and 0. A null View or a missing controller ends in an exception, and any other
 * index throws NullPointerException.
 */
package unnamed;

import android.view.View;

import com.talrerel.quadenix.android.activities.fragments.projects.ProjectDetailsFragment;
import com.talrerel.quadenix.core.model.objects.runtime.Project;

import app.main.studio.ui.controllers.projects.ProjectListener2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ProjectActionLambda extends Lambda implements Function1 {
    public final Object owner;
    public final int caseIndex;

    public ProjectActionLambda(final int caseIndex, final Object owner) {
        super(1);
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object input) {
        ProjectListener2 controller;
        switch(this.caseIndex) {
            case 0: {
                View it = (View) input;
                if (it != null) {
                    // The fragment is looked up on each click, so it sees the controller and
                    // project current at that moment.
                    ProjectDetailsFragment fragment = ((ProjectDetailsBinder) this.owner).this$0;
                    controller = fragment.projectController;
                    // The controller must be set on the fragment before the click; otherwise this
                    // branch throws instead of returning Unit.
                    if (controller != null) {
                        // getValue() is cast to Project without a null check, so whatever the
                        // project holder holds at that moment is passed on.
                        controller.openProject((Project) fragment.project.getValue(), 0);

                        return Unit.INSTANCE;
                    } else {
                        Intrinsics.h();
                        throw null;
                    }
                } else {
                    Intrinsics.i("it");
                    throw null;
                }
            }
            case 1: {
                View it = (View) input;
                if (it != null) {
                    ProjectDetailsFragment fragment = ((ProjectDetailsBinder) this.owner).this$0;
                    controller = fragment.projectController;
                    if (controller != null) {
                        controller.shareProject((Project) fragment.project.getValue(), 0);

                        return Unit.INSTANCE;
                    } else {
                        Intrinsics.h();
                        throw null;
                    }
                } else {
                    Intrinsics.i("it");
                    throw null;
                }
            }
        }
        throw null;
    }
}
