/*
 * Checks LiveEventBus delivery and removal with bare LifecycleOwners whose state is set directly.
 * The bus holds the last event emitted; an observer added later receives it only when registered
 * as sticky. Observers can be removed by owner or by observer object, and removal stops later
 * delivery.
 */
package hx.infrastructure.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveEventBusTest {
    private data class Ping(val n: Int) : LiveEventBus.Event

    /**
     * A bare LifecycleOwner whose state is set directly, with no activity involved.
     */
    private class Owner : LifecycleOwner {
        private val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
        fun moveTo(state: Lifecycle.State) = apply { registry.currentState = state }
    }

    @Test
    fun deliversToStartedObserversStickyOnlyWhenAsked() {
        val bus = LiveEventBus.with(Ping::class)
        // Clears the bus first, so only events emitted in this test can be delivered late.
        bus.clear()
        val first = mutableListOf<Int>()
        val owner = Owner().moveTo(Lifecycle.State.RESUMED)
        bus.observe(owner) { first += it.n }
        LiveEventBus.emit(Ping(1))

        val plain = mutableListOf<Int>()
        val sticky = mutableListOf<Int>()
        bus.observe(Owner().moveTo(Lifecycle.State.RESUMED)) { plain += it.n }
        // Passing true makes this observer receive the held Ping(1) when it registers, before
        // Ping(2).
        bus.observe(Owner().moveTo(Lifecycle.State.RESUMED), true) { sticky += it.n }
        LiveEventBus.emit(Ping(2))

        assertEquals(listOf(1, 2), first)
        assertEquals(listOf(2), plain)
        assertEquals(listOf(1, 2), sticky)
    }

    @Test
    fun removeObserverByOwnerOrObserverStopsDeliveryAfterEarlierEvents() {
        val bus = LiveEventBus.with(Ping::class)
        // Ping(1) is emitted before any observer exists, and non-sticky observers must not receive
        // it.
        LiveEventBus.emit(Ping(1))
        val got = mutableListOf<Int>()
        val owner = Owner().moveTo(Lifecycle.State.RESUMED)
        bus.observe(owner) { got += it.n }
        bus.removeObserver(owner)
        val observer = object : LiveEventBus.EventObserver<Ping>() {
            override fun onEvent(event: Ping) { got += event.n }
        }
        bus.observe(Owner().moveTo(Lifecycle.State.RESUMED), false, observer)
        // Removal by observer object also works for an observer registered with an explicit sticky
        // flag.
        bus.removeObserver(observer)
        LiveEventBus.emit(Ping(2))
        assertEquals(emptyList<Int>(), got)
    }
}
