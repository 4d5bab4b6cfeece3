/*
 * Declares one setup call that takes an Android Context.
 */
package hx.infrastructure.facade

import android.content.Context

interface IFacade {
    fun init(context: Context)
}
