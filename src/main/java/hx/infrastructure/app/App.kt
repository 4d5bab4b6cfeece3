/*
 * Registers itself as the global application during construction and acts as its own
 * ViewModelStoreOwner, so its view models live for the whole process. viewModelProvider builds a
 * new provider on every read, while appViewModelProvider is built once, over the same store.
 */
package hx.infrastructure.app

import android.app.Application

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

open class App : Application(), ViewModelStoreOwner, HasDefaultViewModelProviderFactory {

	init {
		@Suppress("LeakingThis")
		application = this
	}

	private val store = ViewModelStore()

	private val viewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(this)

	override fun getViewModelStore(): ViewModelStore = store

	override fun getDefaultViewModelProviderFactory(): ViewModelProvider.AndroidViewModelFactory = viewModelFactory

	val viewModelProvider: ViewModelProvider
		get() = ViewModelProvider(this)

	val appViewModelProvider by lazy {
		ViewModelProvider(this)
	}

}
