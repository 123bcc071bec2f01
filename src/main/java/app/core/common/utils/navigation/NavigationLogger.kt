/*
 * FragNav.commit calls it with the exception it caught.
 */
package app.core.common.utils.navigation

/**
 * Receives the errors of fragment transactions the navigator could not commit.
 */
interface NavigationLogger {
    fun log(message: String, throwable: Throwable)
}
