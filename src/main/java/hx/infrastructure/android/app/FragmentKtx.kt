/*
 * FragmentManager extensions that add a fragment to a container in one transaction, optionally
 * push it on the back stack, and return the commit's result.
 */
package hx.infrastructure.android.app

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * 添加页面，并且添加到返回栈中（如果传入addToBackStack参数）。
 */
fun FragmentManager.add(
    containerId: Int,
    fragment: Fragment,
    tag: String? = null,
    addToBackStack: Boolean = true
): Int {
    val transaction = this
        .beginTransaction()
        .add(
            containerId, fragment, tag
        )
    // The back stack entry gets a null name; commit then returns the entry's identifier, or a
    // negative number when nothing was added to the back stack.
    if (addToBackStack) transaction.addToBackStack(null)
    return transaction.commit()
}

/**
 * 添加页面，并且添加到返回栈中（如果传入addToBackStack参数），允许状态丢失。
 */
fun FragmentManager.addAllowingStateLoss(
    containerId: Int,
    fragment: Fragment,
    tag: String? = null,
    addToBackStack: Boolean = true
): Int {
    val transaction = this
        .beginTransaction()
        .add(
            containerId, fragment, tag
        )
    if (addToBackStack) transaction.addToBackStack(null)
    // Unlike commit, this does not throw after state is saved, but the add can be lost if state is
    // later restored.
    return transaction.commitAllowingStateLoss()
}
