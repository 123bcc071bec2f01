/*
 * A single callback; index is a tab position and the options may be null.
 */
package app.core.common.utils.navigation

/**
 * Told when the navigator itself changes the current tab (on restore), so the host can select it.
 */
interface FragNavSwitchListener {
    fun onSwitch(index: Int, transactionOptions: TransactionOptions?)
}
