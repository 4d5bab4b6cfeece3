/*
 * Maps properties of a TransactionalSpHolder onto SharedPreferences entries, one delegate subclass
 * per stored type. Each getter reads straight from the holder's sp, using the explicit key or else
 * the property name. Each setter writes nothing to sp and instead appends a lambda that calls the
 * matching Editor put method to the holder's modifyList. A value set this way is not seen by the
 * getter until something runs the queued blocks on an editor.
 */
package hx.infrastructure.sp

import android.content.SharedPreferences
import java.util.LinkedList
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 为了有机会实现事务性，提供一个统一的接口
 * 只要属性以此类型的的修饰，那这个类型就支持事务性
 * @see TransactionalSpHolder
 */
sealed class TransactionalSpProperty<T> : ReadWriteProperty<TransactionalSpHolder, T> {

    /**
     * Opens an editor, runs the block on it, then applies it, which commits in memory at once and
     * writes to disk asynchronously.
     */
    fun SharedPreferences.edit(block: SharedPreferences.Editor.() -> Unit) {
        edit().apply(block).apply()
    }

    /**
     * Delegate for a Boolean entry that reads false when the key is absent, unless another default
     * is given.
     */
    class Boolean(private val key: kotlin.String? = null, private val default: kotlin.Boolean = false) :
        TransactionalSpProperty<kotlin.Boolean>() {

        /**
         * With a null key, a property declared as enabled reads the entry named "enabled".
         */
        override fun getValue(thisRef: TransactionalSpHolder, property: KProperty<*>): kotlin.Boolean {
            return thisRef.sp.getBoolean(key ?: property.name, default)
        }

        override fun setValue(thisRef: TransactionalSpHolder, property: KProperty<*>, value: kotlin.Boolean) {
            // Creates the list lazily and stores it back in modifyList, so later setters append to
            // the same list.
            val queue = thisRef.modifyList.get() ?: LinkedList<SharedPreferences.Editor.() -> Unit>().also {
                thisRef.modifyList.set(it)
            }
            // Captures value and key now; the put runs only when the queued block is later invoked
            // on an Editor, in insertion order.
            queue.add {
                putBoolean(key ?: property.name, value)
            }
        }
    }

    /**
     * Delegate for a string-set entry that defaults to an empty set.
     */
    class StringSet(private val key: kotlin.String? = null, private val default: Set<kotlin.String> = emptySet()) :
        TransactionalSpProperty<Set<kotlin.String>>() {

        /**
         * getStringSet returns the non-null default when the key is absent, so the non-null
         * assertion only concerns stored entries.
         */
        override fun getValue(thisRef: TransactionalSpHolder, property: KProperty<*>): Set<kotlin.String> {
            return thisRef.sp.getStringSet(key ?: property.name, default)!!
        }

        override fun setValue(
            thisRef: TransactionalSpHolder,
            property: KProperty<*>,
            value: Set<kotlin.String>
        ) {
            val queue = thisRef.modifyList.get() ?: LinkedList<SharedPreferences.Editor.() -> Unit>().also {
                thisRef.modifyList.set(it)
            }
            // The set itself is captured, not a copy, so changing it before the block runs changes
            // what gets written.
            queue.add {
                putStringSet(key ?: property.name, value)
            }
        }
    }

    /**
     * Delegate for a String entry that defaults to an empty string.
     */
    class String(private val key: kotlin.String? = null, private val default: kotlin.String = "") :
        TransactionalSpProperty<kotlin.String>() {

        override fun getValue(thisRef: TransactionalSpHolder, property: KProperty<*>): kotlin.String {
            // The default is non-null, so a missing key yields that default rather than null.
            return thisRef.sp.getString(key ?: property.name, default)!!
        }

        override fun setValue(
            thisRef: TransactionalSpHolder,
            property: KProperty<*>,
            value: kotlin.String
        ) {
            val queue = thisRef.modifyList.get() ?:  LinkedList<SharedPreferences.Editor.() -> kotlin.Unit>().also {
                thisRef.modifyList.set(it)
            }
            queue.add {
                putString(key ?: property.name, value)
            }
        }
    }

    /**
     * Delegate for a Float entry that defaults to zero.
     */
    class Float(private val key: kotlin.String? = null, private val default: kotlin.Float = 0F) :
        TransactionalSpProperty<kotlin.Float>() {

        override fun getValue(thisRef: TransactionalSpHolder, property: KProperty<*>): kotlin.Float {
            return thisRef.sp.getFloat(key ?: property.name, default)
        }

        override fun setValue(
            thisRef: TransactionalSpHolder,
            property: KProperty<*>,
            value: kotlin.Float
        ) {
            val queue = thisRef.modifyList.get() ?: LinkedList<SharedPreferences.Editor.() -> Unit>().also {
                thisRef.modifyList.set(it)
            }
            queue.add {
                putFloat(key ?: property.name, value)
            }
        }
    }

    /**
     * Delegate for a Long entry that defaults to zero; unlike its siblings, its key is a public
     * property.
     */
    class Long(val key: kotlin.String? = null, private val default: kotlin.Long = 0L) :
        TransactionalSpProperty<kotlin.Long>() {

        override fun getValue(thisRef: TransactionalSpHolder, property: KProperty<*>): kotlin.Long {
            return thisRef.sp.getLong(key ?: property.name, default)
        }

        override fun setValue(
            thisRef: TransactionalSpHolder,
            property: KProperty<*>,
            value: kotlin.Long
        ) {
            val queue = thisRef.modifyList.get() ?: LinkedList<SharedPreferences.Editor.() -> Unit>().also {
                thisRef.modifyList.set(it)
            }
            queue.add {
                putLong(key ?: property.name, value)
            }
        }
    }

    /**
     * Delegate for an Int entry that defaults to zero.
     */
    class Int(private val key: kotlin.String? = null, private val default: kotlin.Int = 0) :
        TransactionalSpProperty<kotlin.Int>() {

        override fun getValue(thisRef: TransactionalSpHolder, property: KProperty<*>): kotlin.Int {
            return thisRef.sp.getInt(key ?: property.name, default)
        }

        override fun setValue(
            thisRef: TransactionalSpHolder,
            property: KProperty<*>,
            value: kotlin.Int
        ) {
            // Setting the same property twice queues two blocks; the later put is applied after
            // the earlier one, so the last value set is the one written.
            val queue = thisRef.modifyList.get() ?: LinkedList<SharedPreferences.Editor.() -> Unit>().also {
                thisRef.modifyList.set(it)
            }
            queue.add {
                putInt(key ?: property.name, value)
            }
        }
    }

}
