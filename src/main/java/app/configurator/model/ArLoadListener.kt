package app.configurator.model

import app.configuration.parts.PartAddingData
import app.text.util.Pair2
import io.reactivex.rxjava3.functions.Consumer

class ArLoadListener(
    val model: ConfiguratorModel,
    val listener: PartAddingData,
    val items: Set<AbstractChooserItem>
) : Consumer<Pair2<Model3dAndID?, ArModel>> {
    /**
     * Does no work on the calling thread; the loaded pair is handed to the model through a posted
     * action.
     */
    override fun accept(pair2: Pair2<Model3dAndID?, ArModel>) {
        model.post(ModelLoadedAction(this, pair2))
    }

}
