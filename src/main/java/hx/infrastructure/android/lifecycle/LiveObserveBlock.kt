/*
 * Provides deprecated DSL helpers. Member extensions on LiveData subscribe with the block's
 * LifecycleOwner, so they can only be called where a LiveObserveBlock is the receiver.
 */
package hx.infrastructure.android.lifecycle

import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * 例如：
 *
 * ```kotlin
 *     observeEvent, observeChange, observeAction, observeUser, observePageErrorState, onPageEnter
 *     {
 *        // 桥接由lambda表达的观察者
 *
 *        viewModel.text.observeTo {
 *
 *        }
 *
 *        // 绑定视图
 *
 *        viewModel.text.bindTextView(binding.tv)
 *
 *     }
 * ```
 */
@Deprecated("DSL 成本太高")
class LiveObserveBlock(val lifecycleOwner: LifecycleOwner) {

    @Deprecated("DSL 成本太高")
    fun <T> LiveData<T>.observeTo(observer: (T) -> Unit) = observe(lifecycleOwner, object : Observer<T> {
        // Forwards each value unchanged to the lambda, so subscription lasts as long as the
        // owner's lifecycle.
        override fun onChanged(o: T) = observer(o)
    })

    @Deprecated("DSL 成本太高")
    fun LiveData<String>.bindTextView(textView: TextView) {
        observe(lifecycleOwner, object : Observer<String?> {
            override fun onChanged(s: String?) {
                // A null value is shown as an empty string, which clears the view.
                textView.setText(s ?: "")
            }
        })
    }

    @Deprecated("DSL 成本太高")
    fun LiveData<String>.bind(textView: TextView) {
        // Behaves the same as bindTextView.
        observe(lifecycleOwner, object : Observer<String?> {
            override fun onChanged(s: String?) {
                textView.setText(s ?: "")
            }
        })
    }
}
