/*
 * Keeps a Stack of fragments for each tab and turns each navigation call into a single
 * FragmentTransaction. In it the old top is hidden or detached, the new top is added or shown, and
 * the change is committed and run at once before transactionListener is told. initialize must come
 * first, after rootFragmentListener is set, because it sizes the stacks. Every added fragment gets
 * a tag built from its tab and a counter; onSaveInstanceState stores these tags and restore looks
 * them up again.
 */
package app.core.common.utils.navigation

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import fragnav.base.FragNavSwitchHolder
import java.util.Stack

/**
 * The bottom tabs' navigator: one stack of fragments per tab, all shown in one container. The root
 * of each tab comes from rootFragmentListener the first time the tab is shown.
 */
class FragNav(private val fragmentManager: FragmentManager, @IdRes private val containerId: Int) {

    interface TransactionListener {
        fun onTabTransaction(fragment: Fragment?, index: Int)
        fun onFragmentTransaction(fragment: Fragment?, transactionType: TransactionType)
    }

    interface TabTransactionListener {
        fun getNumberOfRootFragments(): Int
        fun getRootFragment(index: Int): Fragment
    }

    enum class TransactionType { PUSH, POP }

    var transactionListener: TransactionListener? = null
    var rootFragmentListener: TabTransactionListener? = null
    /** true: fragments left behind are hidden and keep their views; false: they are detached. */
    var isRetainState = false
    var logger: NavigationLogger? = null
    var stackLimit = 0
    var switchHolder: FragNavSwitchHolder? = null

    private val stacks = ArrayList<Stack<Fragment>>()
    private var tagCount = 0
    /**
     * -1 means no tab is shown yet; stack is then null and isRootFragment is true.
     */
    var currentTab = -1
        private set

    val stack: Stack<Fragment>?
        get() = stacks.getOrNull(currentTab)

    val isRootFragment: Boolean
        get() = (stack?.size ?: 0) <= 1

    /**
     * The tab count is fixed here by rootFragmentListener, and every later index must stay below
     * it. After a restore no transaction runs, because the fragments are already in the manager;
     * only the switch controller is told which tab to select.
     */
    fun initialize(index: Int, savedInstanceState: Bundle?) {
        stacks.clear()
        repeat(rootFragmentListener!!.getNumberOfRootFragments()) { stacks.add(Stack()) }
        if (savedInstanceState != null && restore(savedInstanceState)) {
            switchHolder?.switchController?.onSwitch(currentTab, null)
        } else {
            // Reset so that switchTab's same-tab check cannot skip the first tab.
            currentTab = -1
            switchTab(index)
        }
    }

    fun switchTab(index: Int) {
        if (index == currentTab) return
        val ft = fragmentManager.beginTransaction()
        // Done before currentTab changes, because stack reads currentTab.
        stack?.lastOrNull()?.let { leave(ft, it) }
        currentTab = index
        val target = stacks[index]
        var fragment = target.lastOrNull()
        if (fragment == null) {
            // A tab's root is requested only when the tab is opened with an empty stack.
            fragment = rootFragmentListener!!.getRootFragment(index)
            target.push(fragment)
            ft.add(containerId, fragment, newTag(index))
        } else {
            enter(ft, fragment)
        }
        commit(ft)
        transactionListener?.onTabTransaction(fragment, index)
    }

    fun pushFragment(fragment: Fragment, options: TransactionOptions?) {
        val current = stack ?: return
        val ft = fragmentManager.beginTransaction()
        // Set before add and leave so the animations apply to them.
        options?.let { ft.setCustomAnimations(it.enterAnimation, it.exitAnimation) }
        current.lastOrNull()?.let { leave(ft, it) }
        current.push(fragment)
        ft.add(containerId, fragment, newTag(currentTab))
        commit(ft)
        transactionListener?.onFragmentTransaction(fragment, TransactionType.PUSH)
    }

    /** Returns false when the current tab is at its root and nothing was popped. */
    fun popFragment(): Boolean {
        if (isRootFragment) return false
        // Removes the top fragment and enters the one under it.
        popTo(stack!!, 1)
        transactionListener?.onFragmentTransaction(stack!!.peek(), TransactionType.POP)
        return true
    }

    /** Pops the current tab back to its root. */
    fun clearStack() {
        if (!isRootFragment) popFragmentsTo(stack!!)
    }

    /** Returns every tab to its root. */
    fun resetTabs() {
        // Touches only stacks that hold more than their root.
        stacks.filter { it.size > 1 }.forEach { popFragmentsTo(it) }
    }

    private fun popFragmentsTo(target: Stack<Fragment>) {
        // Keeps the root: a stack of 4 loses 3.
        popTo(target, target.size - 1)
        if (target === stack) {
            transactionListener?.onFragmentTransaction(target.peek(), TransactionType.POP)
        }
    }

    /**
     * Fragments are popped from the stack before the commit. Only the current tab's new top is
     * entered; other tabs stay hidden or detached. For the current tab, count must leave at least
     * one fragment, or peek throws.
     */
    private fun popTo(target: Stack<Fragment>, count: Int) {
        val ft = fragmentManager.beginTransaction()
        repeat(count) { ft.remove(target.pop()) }
        if (target === stack) enter(ft, target.peek())
        commit(ft)
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_TAB, currentTab)
        // Keys are KEY_STACK plus the tab index, as in "fragnav_stack_0", and each holds the tags
        // from bottom to top.
        stacks.forEachIndexed { i, s -> outState.putStringArrayList(KEY_STACK + i, ArrayList(s.map { it.tag })) }
        outState.putInt(KEY_COUNT, tagCount)
    }

    private fun restore(state: Bundle): Boolean {
        // Returning false sends initialize to a fresh switchTab.
        if (!state.containsKey(KEY_TAB)) return false
        // Restoring the counter keeps new tags from repeating restored ones.
        tagCount = state.getInt(KEY_COUNT)
        // The stacks must already be sized by initialize. Tags the manager no longer has are
        // skipped, so a stack can come back shorter or empty.
        stacks.forEachIndexed { i, s ->
            state.getStringArrayList(KEY_STACK + i)?.forEach { tag ->
                fragmentManager.findFragmentByTag(tag)?.let { s.push(it) }
            }
        }
        currentTab = state.getInt(KEY_TAB)
        return true
    }

    private fun leave(ft: FragmentTransaction, fragment: Fragment) {
        if (isRetainState) ft.hide(fragment) else ft.detach(fragment)
    }

    private fun enter(ft: FragmentTransaction, fragment: Fragment) {
        if (isRetainState) ft.show(fragment) else ft.attach(fragment)
    }

    /**
     * For tab 2 with tagCount 6 this gives "fragnav_2_7".
     */
    private fun newTag(index: Int) = "fragnav_" + index + "_" + (++tagCount)

    private fun commit(ft: FragmentTransaction) {
        try {
            // Allowing state loss lets calls made after onSaveInstanceState go through. Running
            // pending transactions at once means the listener and later calls see the fragments in
            // place. A failure is only logged, and the stacks keep their new contents.
            ft.commitAllowingStateLoss()
            fragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            logger?.log("Fragment transaction failed", e)
        }
    }

    private companion object {
        const val KEY_TAB = "fragnav_current_tab"
        const val KEY_STACK = "fragnav_stack_"
        const val KEY_COUNT = "fragnav_tag_count"
    }
}
