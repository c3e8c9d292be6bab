/*
 * Returns Model.controller()'s store-mode flag; the context argument is not used.
 */
package app.cart.controller

import android.content.Context
import com.talrerel.quadenix.core.model.application.Model

object StoreModeReader : (Context) -> Boolean {

    override fun invoke(context: Context): Boolean = Model.controller().isStoreModeEnabled()

}
