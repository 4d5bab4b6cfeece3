/*
 * Checks whether any activity can handle an intent using default-category matching, runs the
 * optional block only on a match, and returns whether one was found.
 */
package hx.infrastructure

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

fun Context.resolveActivity(
    intent: Intent,
    block: ((Context, Intent) -> Unit)? = null
): Boolean {
    return if (packageManager.resolveActivity(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        ) != null
    ) {
        block?.invoke(this, intent)
        true
    } else {
        false
    }
}
