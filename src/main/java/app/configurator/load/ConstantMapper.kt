/*
 * Maps any Boolean input to the one stored LoadSequence.Step and ignores the value it receives.
 */
package app.configurator.load

import io.reactivex.rxjava3.functions.Function

internal class ConstantMapper(private val consumer: LoadSequence.Step) : Function<Boolean, LoadSequence.Step> {
    override fun apply(ignored: Boolean): LoadSequence.Step {
        return consumer
    }
}
