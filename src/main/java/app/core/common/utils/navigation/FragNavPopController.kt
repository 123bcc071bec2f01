/*
 * A single-method contract; the optional TransactionOptions carry the animations for the pop.
 */
package app.core.common.utils.navigation

/**
 * Pops up to popDepth fragments off the current stack; returns how many were popped.
 */
interface FragNavPopController {
    fun popTransaction(popDepth: Int, transactionOptions: TransactionOptions?): Int
}
