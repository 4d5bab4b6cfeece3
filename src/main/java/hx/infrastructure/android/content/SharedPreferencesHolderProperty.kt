/*
 * Provides property delegates that store typed values in the SharedPreferences a
 * SharedPreferencesHolder exposes as sp. Each subclass pairs one value type with the matching
 * platform getter and putter. It uses the given key, or the delegated property's name when key is
 * null. Reads pass the default straight to the getter, and every write opens a fresh editor and
 * commits it synchronously through the nested edit helper.
 */
package hx.infrastructure.android.content

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

sealed class SharedPreferencesHolderProperty<T> : ReadWriteProperty<SharedPreferencesHolder, T> {
    class Int(
        private val key: kotlin.String? = null,
        private val default: kotlin.Int = 0
    ) :
        SharedPreferencesHolderProperty<kotlin.Int>() {
        override fun getValue(
            thisRef: SharedPreferencesHolder,
            property: KProperty<*>
        ): kotlin.Int {
            // With Int() on a property named count the key is "count"; with Int("c") it is "c". An
            // absent key yields default, which is 0 unless one is given.
            return thisRef.sp.getInt(key ?: property.name, default)
        }

        override fun setValue(
            thisRef: SharedPreferencesHolder,
            property: KProperty<*>,
            value: kotlin.Int
        ) {
            // Each assignment runs its own editor and commit, so setting two delegated properties
            // performs two separate writes.
            thisRef.sp.edit {
                putInt(key ?: property.name, value)
            }
        }
    }

    /**
     * Unlike the other subclasses, key is a public property here.
     */
    class Long(
        val key: kotlin.String? = null,
        private val default: kotlin.Long = 0L
    ) : SharedPreferencesHolderProperty<kotlin.Long>() {
        override fun getValue(thisRef: SharedPreferencesHolder, property: KProperty<*>): kotlin.Long {
            return thisRef.sp.getLong(key ?: property.name, default)
        }

        override fun setValue(
            thisRef: SharedPreferencesHolder,
            property: KProperty<*>,
            value: kotlin.Long
        ) {
            thisRef.sp.edit {
                putLong(key ?: property.name, value)
            }
        }
    }

    class Float(
        private val key: kotlin.String? = null,
        private val default: kotlin.Float = 0f
    ) : SharedPreferencesHolderProperty<kotlin.Float>() {
        override fun getValue(
            thisRef: SharedPreferencesHolder,
            property: KProperty<*>
        ): kotlin.Float {
            return thisRef.sp.getFloat(key ?: property.name, default)
        }

        override fun setValue(
            thisRef: SharedPreferencesHolder,
            property: KProperty<*>,
            value: kotlin.Float
        ) {
            thisRef.sp.edit {
                putFloat(key ?: property.name, value)
            }
        }
    }

    class String(
        private val key: kotlin.String? = null,
        private val default: kotlin.String = ""
    ) : SharedPreferencesHolderProperty<kotlin.String>() {
        override fun getValue(thisRef: SharedPreferencesHolder, property: KProperty<*>): kotlin.String {
            // getString returns the non-null default when the key is absent, and the assertion
            // turns the platform type into kotlin.String.
            return thisRef.sp.getString(key ?: property.name, default)!!
        }

        override fun setValue(thisRef: SharedPreferencesHolder, property: KProperty<*>, value: kotlin.String) {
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
            // The same holds for getStringSet, whose default is an empty set unless one is given.
            return thisRef.sp.getStringSet(key ?: property.name, default)!!
        }

        override fun setValue(
            thisRef: SharedPreferencesHolder,
            property: KProperty<*>,
            value: Set<kotlin.String>
        ) {
            thisRef.sp.edit {
                putStringSet(key ?: property.name, value)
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

        override fun setValue(
            thisRef: SharedPreferencesHolder,
            property: KProperty<*>,
            value: kotlin.Boolean
        ) {
            thisRef.sp.edit {
                putBoolean(key ?: property.name, value)
            }
        }
    }

    /**
     * The edit() call inside takes no argument, so it resolves to the platform
     * SharedPreferences.edit rather than to this helper. The helper applies block to that editor
     * and then commits, so the write finishes on the calling thread before the setter returns.
     */
    inline fun SharedPreferences.edit(block: SharedPreferences.Editor.() -> Unit) {
        val editor = edit()
        block(editor)
        editor.commit()
    }
}
