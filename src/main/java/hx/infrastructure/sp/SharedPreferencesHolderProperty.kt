/*
 * Lets a SharedPreferencesHolder expose typed properties through Kotlin delegation, with each
 * delegate mapping one property onto one preferences entry. A read goes straight to the holder's
 * sp with the delegate's default. A write opens an editor through the edit helper and saves it
 * asynchronously. The entry name is the explicit key if one is given, otherwise the delegated
 * property's own name.
 */
package hx.infrastructure.sp

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

sealed class SharedPreferencesHolderProperty<T> : ReadWriteProperty<SharedPreferencesHolder, T> {

    /**
     * Delegate for text values: for example, var token by String() in a holder reads and writes
     * the entry "token", while String("t") uses the entry "t" instead.
     */
    class String(
            private val key: kotlin.String? = null,
            private val default: kotlin.String = ""
    ) : SharedPreferencesHolderProperty<kotlin.String>() {
        override fun getValue(thisRef: SharedPreferencesHolder, property: KProperty<*>): kotlin.String {
            // The default is returned when the entry is absent, and that default is non-null.
            return thisRef.sp.getString(key ?: property.name, default)!!
        }

        override fun setValue(thisRef: SharedPreferencesHolder, property: KProperty<*>, value: kotlin.String) {
            // Each assignment opens and applies its own editor, so two property writes are two
            // separate asynchronous saves rather than one batch.
            thisRef.sp.edit {
                putString(key ?: property.name, value)
            }
        }
    }

    class StringSet(
            private val key: kotlin.String? = null,
            private val default: Set<kotlin.String> = emptySet()
    ) : SharedPreferencesHolderProperty<Set<kotlin.String>>() {
        override fun getValue(thisRef: SharedPreferencesHolder, property: KProperty<*>): Set<kotlin.String> {
            return thisRef.sp.getStringSet(key ?: property.name, default)!!
        }

        override fun setValue(thisRef: SharedPreferencesHolder, property: KProperty<*>, value: Set<kotlin.String>) {
            thisRef.sp.edit {
                putStringSet(key ?: property.name, value)
            }
        }
    }

    class Int(
            private val key: kotlin.String? = null,
            private val default: kotlin.Int = 0
    ) : SharedPreferencesHolderProperty<kotlin.Int>() {
        override fun getValue(thisRef: SharedPreferencesHolder, property: KProperty<*>): kotlin.Int {
            // If an entry under the same key was stored with another type, the platform getter
            // throws ClassCastException instead of returning the default.
            return thisRef.sp.getInt(key ?: property.name, default)
        }

        override fun setValue(thisRef: SharedPreferencesHolder, property: KProperty<*>, value: kotlin.Int) {
            thisRef.sp.edit {
                putInt(key ?: property.name, value)
            }
        }
    }

    class Long(
            val key: kotlin.String? = null,
            private val default: kotlin.Long = 0L
    ) : SharedPreferencesHolderProperty<kotlin.Long>() {
        override fun getValue(thisRef: SharedPreferencesHolder, property: KProperty<*>): kotlin.Long {
            return thisRef.sp.getLong(key ?: property.name, default)
        }

        override fun setValue(thisRef: SharedPreferencesHolder, property: KProperty<*>, value: kotlin.Long) {
            thisRef.sp.edit {
                putLong(key ?: property.name, value)
            }
        }
    }

    class Float(
            private val key: kotlin.String? = null,
            private val default: kotlin.Float = 0f
    ) : SharedPreferencesHolderProperty<kotlin.Float>() {
        override fun getValue(thisRef: SharedPreferencesHolder, property: KProperty<*>): kotlin.Float {
            return thisRef.sp.getFloat(key ?: property.name, default)
        }

        override fun setValue(thisRef: SharedPreferencesHolder, property: KProperty<*>, value: kotlin.Float) {
            thisRef.sp.edit {
                putFloat(key ?: property.name, value)
            }
        }
    }

    class Boolean(
            private val key: kotlin.String? = null,
            private val default: kotlin.Boolean = false
    ) : SharedPreferencesHolderProperty<kotlin.Boolean>() {
        override fun getValue(thisRef: SharedPreferencesHolder, property: KProperty<*>): kotlin.Boolean {
            return thisRef.sp.getBoolean(key ?: property.name, default)
        }

        override fun setValue(thisRef: SharedPreferencesHolder, property: KProperty<*>, value: kotlin.Boolean) {
            thisRef.sp.edit {
                putBoolean(key ?: property.name, value)
            }
        }
    }


    /**
     * This is a member extension, so it is only usable inside these delegates. It runs block
     * against a fresh Editor and persists with apply, which returns before the disk write
     * finishes.
     */
    fun SharedPreferences.edit(block: SharedPreferences.Editor.() -> Unit) {
        // The first apply is Kotlin's scope function running block on the editor; the second is
        // Editor.apply saving the batch.
        edit().apply(block).apply()
    }

}
