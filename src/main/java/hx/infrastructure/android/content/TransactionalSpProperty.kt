/*
 * Provides property delegates for a TransactionalSpHolder that read SharedPreferences values
 * immediately but defer writes. Each getter reads thisRef.sp directly. Each setter does not touch
 * sp; it appends a lambda to the holder's thread-local modifyList, and that lambda calls the
 * matching put method on whatever it is later given. Queued writes therefore take effect only when
 * the holder's code runs the list, and getters read sp without consulting the queued list.
 */
package hx.infrastructure.android.content

import android.content.SharedPreferences
import java.util.LinkedList
import kotlin.concurrent.getOrSet
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The private constructor means only the six nested classes below can extend this type.
 */
abstract class TransactionalSpProperty<T> private constructor() : ReadWriteProperty<TransactionalSpHolder, T> {

    // Applies block to a fresh editor and commits it synchronously
    fun SharedPreferences.edit(block: SharedPreferences.Editor.() -> Unit) {
        val editor = this.edit()
        editor.block()
        editor.commit()
    }

    /**
     * With no key, the Kotlin property name is used, so a property named token is stored under
     * "token".
     */
    class String(private val key: kotlin.String? = null, private val default: kotlin.String = "") :
        TransactionalSpProperty<kotlin.String>() {
        override fun getValue(thisRef: TransactionalSpHolder, property: KProperty<*>): kotlin.String {
            // The non-null default is passed through, so a missing key yields the default rather
            // than null.
            return thisRef.sp.getString(key ?: property.name, default)!!
        }

        override fun setValue(thisRef: TransactionalSpHolder, property: KProperty<*>, value: kotlin.String) {
            // getOrSet creates the LinkedList on this thread's first write, so each thread queues
            // writes separately.
            thisRef.modifyList.getOrSet { LinkedList() }.add {
                it.putString(key ?: property.name, value)
            }
        }
    }

    class Boolean(private val key: kotlin.String? = null, private val default: kotlin.Boolean = false) :
        TransactionalSpProperty<kotlin.Boolean>() {
        override fun getValue(thisRef: TransactionalSpHolder, property: KProperty<*>): kotlin.Boolean {
            return thisRef.sp.getBoolean(key ?: property.name, default)
        }

        override fun setValue(thisRef: TransactionalSpHolder, property: KProperty<*>, value: kotlin.Boolean) {
            thisRef.modifyList.getOrSet { LinkedList() }.add {
                it.putBoolean(key ?: property.name, value)
            }
        }
    }

    class StringSet(
        private val key: kotlin.String? = null,
        private val default: Set<kotlin.String> = emptySet()
    ) : TransactionalSpProperty<Set<kotlin.String>>() {
        override fun getValue(thisRef: TransactionalSpHolder, property: KProperty<*>): Set<kotlin.String> {
            // The set returned by SharedPreferences should be treated as read-only rather than
            // edited in place.
            return thisRef.sp.getStringSet(key ?: property.name, default)!!
        }

        override fun setValue(thisRef: TransactionalSpHolder, property: KProperty<*>, value: Set<kotlin.String>) {
            thisRef.modifyList.getOrSet { LinkedList() }.add {
                it.putStringSet(key ?: property.name, value)
            }
        }
    }

    class Float(private val key: kotlin.String? = null, private val default: kotlin.Float = 0f) :
        TransactionalSpProperty<kotlin.Float>() {
        override fun getValue(thisRef: TransactionalSpHolder, property: KProperty<*>): kotlin.Float {
            // A missing key returns default, which is 0f unless another value is supplied.
            return thisRef.sp.getFloat(key ?: property.name, default)
        }

        override fun setValue(thisRef: TransactionalSpHolder, property: KProperty<*>, value: kotlin.Float) {
            thisRef.modifyList.getOrSet { LinkedList() }.add {
                it.putFloat(key ?: property.name, value)
            }
        }
    }

    class Long(val key: kotlin.String? = null, private val default: kotlin.Long = 0L) :
        TransactionalSpProperty<kotlin.Long>() {
        override fun getValue(thisRef: TransactionalSpHolder, property: KProperty<*>): kotlin.Long {
            return thisRef.sp.getLong(key ?: property.name, default)
        }

        override fun setValue(thisRef: TransactionalSpHolder, property: KProperty<*>, value: kotlin.Long) {
            // Only the value captured at this call is queued; later assignments add further
            // entries rather than replacing this one.
            thisRef.modifyList.getOrSet { LinkedList() }.add {
                it.putLong(key ?: property.name, value)
            }
        }
    }

    class Int(private val key: kotlin.String? = null, private val default: kotlin.Int = 0) :
        TransactionalSpProperty<kotlin.Int>() {
        override fun getValue(thisRef: TransactionalSpHolder, property: KProperty<*>): kotlin.Int {
            return thisRef.sp.getInt(key ?: property.name, default)
        }

        override fun setValue(thisRef: TransactionalSpHolder, property: KProperty<*>, value: kotlin.Int) {
            // Repeated assignments all queue, and their put calls run in insertion order when the
            // list is applied.
            thisRef.modifyList.getOrSet { LinkedList() }.add {
                it.putInt(key ?: property.name, value)
            }
        }
    }


}
