/*
 * The options copy the Builder's values at construction, so later Builder changes do not reach
 * them.
 */
package app.core.common.utils.navigation

import androidx.annotation.AnimRes

/**
 * Animations applied to one push.
 */
class TransactionOptions(builder: Builder) {
    val enterAnimation: Int = builder.enterAnimation
    val exitAnimation: Int = builder.exitAnimation

    class Builder {
        /**
         * Both values stay 0 when customAnimations is never called.
         */
        var enterAnimation = 0
        var exitAnimation = 0

        fun customAnimations(@AnimRes enter: Int, @AnimRes exit: Int): Builder {
            enterAnimation = enter
            exitAnimation = exit
            return this
        }
    }
}
