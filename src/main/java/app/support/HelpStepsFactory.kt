/*
 * Creates a new HelpStepProvider on each invocation and serves as the factory for the companion
 * Lazy.
 */
package app.support

object HelpStepsFactory : () -> HelpStepProvider {
    override fun invoke(): HelpStepProvider {
        return HelpStepProvider()
    }
}
