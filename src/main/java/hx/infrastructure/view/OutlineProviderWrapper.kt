/*
 * Wraps another outline provider and passes any Exception it throws to exceptionHandler; by
 * default that handler ignores it, leaving the outline as the delegate left it.
 */
package hx.infrastructure.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class OutlineProviderWrapper(
    private val provider: ViewOutlineProvider,
    val exceptionHandler: (Exception) -> Unit = {}
) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        try {
            provider.getOutline(view, outline)
        } catch (e: Exception) {
            exceptionHandler(e)
        }
    }
}
