/*
 * Runs an in-process event bus on LiveData, keeping one LiveEventImpl per concrete event class in
 * a concurrent map that is filled lazily by with(). Emitters reach the per-class LiveData through
 * with() or emit(), and observers subscribe through LiveEvent.observe, tied to a LifecycleOwner.
 * The EventObserver skip flag and the current LiveData value work together: a non-sticky
 * subscriber arriving while an event is held has the first delivery, which LiveData replays,
 * discarded.
 */
package hx.infrastructure.android.lifecycle

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * LiveData 封装事件总线，避免 LiveData 在重新订阅后仍然接收到旧消息
 */
object LiveEventBus {

    /**
     * Marker bound for bus payloads; the bus is keyed by the concrete runtime class, so an
     * observer of a supertype receives nothing from emit() of a subclass.
     */
    interface Event

    /**
     * Typed as Observer<T?> so the null set by clear() reaches onChanged and is filtered there.
     */
    abstract class EventObserver<T : Event> : Observer<T?> {

        /**
         * Set by a non-sticky observe while an event is held, so the held event, delivered first,
         * is dropped.
         */
        internal var skipNext = false

        /**
         * Final so subclasses cannot bypass the skip flag or the null filter.
         */
        final override fun onChanged(t: T?) {
            if (skipNext) {
                skipNext = false
                return
            }
            t?.let {
                onEvent(it)
            }
        }

        abstract fun onEvent(event: T)
    }

    interface LiveEvent<T : Event> {

        /**
         * 发送事件，可在 UI 线程或后台线程调用
         */
        fun emitEvent(event: T)

        /**
         * [sticky] 是否接收之前发送的事件，默认不接受
         */
        fun observe(lifecycleOwner: LifecycleOwner,
                    sticky: Boolean = false,
                    observe: EventObserver<T>)

        /**
         * [sticky] 是否接收之前发送的事件，默认不接受
         */
        fun observe(lifecycleOwner: LifecycleOwner,
                    sticky: Boolean = false,
                    observe: (T) -> Unit) {
            // The wrapping EventObserver is not returned, so only removeObserver(lifecycleOwner)
            // can detach it.
            this.observe(lifecycleOwner, sticky, object : EventObserver<T>() {
                override fun onEvent(event: T) {
                    observe.invoke(event)
                }
            })
        }

        /**
         * 不接受之前发送的事件
         */
        fun observe(lifecycleOwner: LifecycleOwner,
                    observe: (T) -> Unit) {
            this.observe(lifecycleOwner, false, object : EventObserver<T>() {
                override fun onEvent(event: T) {
                    observe.invoke(event)
                }
            })
        }

        /**
         * 移除订阅假泄露，不建议使用，建议使用[removeObserver (LifecycleOwner)]
         */
        fun removeObserver(observer: EventObserver<T>)

        /**
         * 移除所有订阅
         */
        fun removeObserver(lifecycleOwner: LifecycleOwner)

        /**
         * 清空消息，防止新加入的订阅者收到之前的消息
         */
        fun clear()
    }

    private class LiveEventImpl<T : Event> : LiveEvent<T> {

        private val liveData = MutableLiveData<T>()

        /**
         * Main-thread emits are dispatched synchronously; background emits are posted, and several
         * posts before the main thread runs collapse into the last one.
         */
        override fun emitEvent(event: T) {
            // 如果是 UI 线程
            if (Looper.getMainLooper().thread == Thread.currentThread()) {
                liveData.value = event
            } else {
                // 不是 ui 线程，就发送事件
                liveData.postValue(event)
            }
        }

        override fun observe(lifecycleOwner: LifecycleOwner, sticky: Boolean, observe: EventObserver<T>) {
            // liveData 订阅消息之前，会接收到上一条消息，所以设置个开关
            if (sticky || liveData.value == null) {
                liveData.observe(lifecycleOwner, observe)
            } else {
                // The source itself is observed, so both removeObserver calls reach this observer.
                observe.skipNext = true
                liveData.observe(lifecycleOwner, observe)
            }
        }

        override fun removeObserver(observer: EventObserver<T>) {
            liveData.removeObserver(observer)
        }

        override fun removeObserver(lifecycleOwner: LifecycleOwner) {
            liveData.removeObservers(lifecycleOwner)
        }

        override fun clear() {
            // Active observers are then called with null, which onChanged ignores, and later
            // non-sticky observers are not flagged; setValue requires the main thread.
            liveData.value = null
        }
    }

    private val map: ConcurrentHashMap<Class<*>, LiveEvent<*>> = ConcurrentHashMap()

    /**
     * 发送事件
     *
     * 通过 [with] 获取 LiveEvent 之后调用[emitEvent]
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Event> with(eventType: Class<T>): LiveEvent<T> {
        // Fast path that skips the allocation when the class is already registered.
        var liveEvent = map[eventType] as? LiveEvent<T>

        if (liveEvent == null) {
            liveEvent = LiveEventImpl<T>()
            // If two threads race, putIfAbsent returns the winner's instance and both callers end
            // up with that same LiveEvent.
            val result = map.putIfAbsent(eventType, liveEvent)
            liveEvent = result as? LiveEvent<T> ?: liveEvent
        }

        return liveEvent
    }

    fun <T : Event> with(eventType: KClass<T>): LiveEvent<T> = with(eventType.java)

    fun <T : Event> emit(event: T) {
        // Keys by event.javaClass, so the event goes to the LiveEvent of its exact class.
        with(event.javaClass).emitEvent(event)
    }

    fun <T : Event> LiveEventBus.with(eventType: KClass<T>): LiveEvent<T> = with(eventType.java)
    /**
     * Resolves through the KClass overload to the same per-class LiveEvent as emit().
     */
    fun <T : Event> LiveEventBus.emitEvent(event: T) { with(event.javaClass.kotlin).emitEvent(event) }
}
