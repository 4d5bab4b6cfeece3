/*
 * Null-safe emptiness via TextUtils: both null and "" give true.
 */
package hx.infrastructure.util

import android.text.TextUtils

fun String?.isEmpty(): Boolean {
    return TextUtils.isEmpty(this)
}
