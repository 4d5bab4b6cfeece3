/*
 * Keeps one LiveData per event class, created on first use and shared, so emitting an event and
 * observing its class reach the same instance. The last emitted value stays stored until clear,
 * which is what lets a sticky observer receive it on registration. Each observer is an
 * EventObserver, whose skipNext flag lets a non-sticky observe drop that stored value. Null
 * values, such as the one clear sets, never reach onEvent.
 */
package hx.infrastructure.lifecycle

import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * 全局事件，支持粘性事件
 * 事件需要实现（继承）[Event]接口
 */
object LiveEventBus {
    /**
     * Keyed by exact Class, so a subclass event gets its own entry and does not reach observers of
     * its parent type.
     */
    private val map = ConcurrentHashMap<Class<*>, LiveEventImpl<*>>()

    /**
     * 获取[eventType]类型的实例
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Event> with(eventType: Class<T>): LiveEvent<T> {
        var instance = map[eventType] as LiveEventImpl<T>?
        if (instance == null) {
            instance = LiveEventImpl()
            // When two threads race past the null check, only the first instance is stored, and
            // the loser switches to that stored instance, so every caller shares one LiveData.
            val prev = map.putIfAbsent(eventType, instance) as LiveEventImpl<T>?
            if (prev != null) {
                instance = prev
            }
        }
        return instance
    }

    /**
     * 获取[eventType]类型的实例
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Event> with(eventType: KClass<T>): LiveEvent<T> {
        return with(eventType.java)
    }

    /**
     * 发送事件
     */
    fun <T : Event> emit(event: T) {
        // javaClass is the runtime class, so the event is routed by its concrete type, not by the
        // static type T.
        with(event.javaClass).emitEvent(event)
    }

    /**
     * 发送事件
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Event> LiveEventBus.emitEvent(event: T) {
        with(event::class as KClass<T>).emitEvent(event)
    }

    @Suppress("UNCHECKED_CAST")
    private class LiveEventImpl<T : Event> : LiveEvent<T> {
        private val liveData = MutableLiveData<T>()

        override fun emitEvent(event: T) {
            val main = Looper.getMainLooper()
            // setValue delivers at once but only works on the main thread; other threads use
            // postValue, and LiveData then delivers only the latest of several posts made before
            // the main thread runs.
            if (main.thread == Thread.currentThread()) {
                liveData.value = event
            } else {
                liveData.postValue(event)
            }
        }

        override fun observe(
            lifecycleOwner: LifecycleOwner,
            sticky: Boolean,
            observer: EventObserver<T>
        ) {
            // A new observer immediately receives the stored value. Non-sticky observers skip that
            // first delivery. With no value there is nothing to skip. The observer itself is
            // registered, so both removeObserver forms reach it.
            if (!sticky && liveData.value != null) {
                observer.skipNext = true
            }
            liveData.observe(lifecycleOwner, observer)
        }

        override fun removeObserver(observer: EventObserver<T>) {
            liveData.removeObserver(observer)
        }

        override fun removeObserver(lifecycleOwner: LifecycleOwner) {
            liveData.removeObservers(lifecycleOwner)
        }

        override fun clear() {
            // Active observers receive this null and ignore it in onChanged. Later non-sticky
            // observers then find no stored value and need nothing skipped.
            liveData.value = null
        }
    }

    /**
     * 事件监听器
     */
    abstract class EventObserver<T : Event> : Observer<T?> {
        /** Set by a non-sticky observe: the stored value it is first handed is dropped. */
        internal var skipNext = false

        /**
         * Final so that a subclass cannot bypass the skipNext and null handling.
         */
        final override fun onChanged(t: T?) {
            if (skipNext) {
                skipNext = false
            } else if (t != null) {
                onEvent(t)
            }
        }

        /**
         * 收到事件回调
         */
        abstract fun onEvent(event: T)
    }

    /**
     * 事件实例
     */
    interface LiveEvent<T : Event> {

        /**
         * 发送事件
         */
        fun emitEvent(event: T)

        /**
         * 监听事件（不接收粘性事件）
         */
        fun observe(lifecycleOwner: LifecycleOwner, observe: (T) -> Unit) {
            // Fixes sticky to false, so this form never receives an event stored before
            // registration.
            this.observe(lifecycleOwner, false, object : EventObserver<T>() {
                override fun onEvent(event: T) {
                    observe(event)
                }
            })
        }

        /**
         * 监听事件（是否接收粘性事件）
         */
        fun observe(lifecycleOwner: LifecycleOwner, sticky: Boolean = false, observe: (T) -> Unit) {
            this.observe(lifecycleOwner, sticky, object : EventObserver<T>() {
                override fun onEvent(event: T) {
                    observe(event)
                }
            })
        }

        /**
         * 监听事件（是否接收粘性事件，并通过[observer]接收通知）
         */
        fun observe(lifecycleOwner: LifecycleOwner, sticky: Boolean = false, observer: EventObserver<T>)

        /**
         * 移除监听器
         */
        fun removeObserver(observer: EventObserver<T>)

        /**
         * 移除监听器
         */
        fun removeObserver(lifecycleOwner: LifecycleOwner)

        /**
         * 清除粘性事件
         */
        fun clear()
    }

    /**
     * Marker type: only classes implementing it can be emitted or observed.
     */
    interface Event
}
