/*
 * A single-method contract that takes the fragment to show next.
 */
package app.core.common.utils.navigation

import androidx.fragment.app.Fragment

/**
 * Implemented by the host activity: pushes a fragment onto the current tab's stack.
 */
interface FragmentNavigation {
    fun pushFragment(fragment: Fragment)
}
