/*
 * Receives loaded parts with their model selection and, rather than handling them in place, posts
 * both with this listener to the model as a ModelLoadedAction.
 */
package app.configurator.model

import app.configuration.parts.ModelSelection
import app.configuration.parts.PartAddingData
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.server.BasePart
import io.reactivex.rxjava3.functions.Consumer

class ArLoadListener(
    val model: ConfiguratorModel,
    val listener: PartAddingData,
    val items: MutableSet<BasePart<*>>
) : Consumer<Pair2<List<BasePart<*>>, ModelSelection>> {
    override fun accept(pair2: Pair2<List<BasePart<*>>, ModelSelection>) {
        model.post(ModelLoadedAction(this, pair2))
    }

}
