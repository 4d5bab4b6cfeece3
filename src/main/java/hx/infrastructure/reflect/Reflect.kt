/*
 * Looks up a member declared directly on a class by name through Java reflection, makes it
 * accessible, and then returns the Method or Field or calls or reads it at once. Because
 * getDeclaredMethod and getDeclaredField are used, inherited members are not found and an unknown
 * name throws. Results are cast with as?, so a value of another type comes back as null instead of
 * failing.
 */
package hx.infrastructure.reflect

import java.lang.reflect.Field
import java.lang.reflect.Method

inline fun <reified T> getMethod(
        name: String,
        parameterTypes: Array<Class<*>>? = null
): Method {
    // A null parameterTypes selects the overload that takes no parameters.
    val m = if (parameterTypes == null) {
        T::class.java.getDeclaredMethod(name)
    } else {
        T::class.java.getDeclaredMethod(name, *parameterTypes)
    }
    m.isAccessible = true
    return m
}

inline fun <reified T, reified R> T.invokeMethod(
        name: String,
        parameterTypes: Array<Class<*>>? = null,
        vararg args: Any?
): R? {
    // T is the static type at the call site, not the receiver's runtime class, so a method
    // declared only on a subclass is not found.
    val m = if (parameterTypes == null) {
        T::class.java.getDeclaredMethod(name)
    } else {
        T::class.java.getDeclaredMethod(name, *parameterTypes)
    }
    m.isAccessible = true
    // The method is invoked with args. A result that is not an R comes back as null.
    return m.invoke(this, *args) as? R
}

inline fun <reified T, reified R> invokeMethod(
        name: String,
        parameterTypes: Array<Class<*>>? = null,
        vararg args: Any?
): R? {
    val m = if (parameterTypes == null) {
        T::class.java.getDeclaredMethod(name)
    } else {
        T::class.java.getDeclaredMethod(name, *parameterTypes)
    }
    m.isAccessible = true
    // The null receiver means only static methods can be called this way.
    return m.invoke(null, *args) as? R
}

inline fun <reified T> getField(name: String): Field {
    val f = T::class.java.getDeclaredField(name)
    f.isAccessible = true
    return f
}

inline fun <reified R> Any.getFieldObject(name: String): R? {
    // Unlike the other helpers, this lookup uses the receiver's runtime class rather than a
    // reified type.
    val f = this::class.java.getDeclaredField(name)
    f.isAccessible = true
    return f.get(this) as? R
}

inline fun <reified T, reified R> getFieldObject(name: String): R? {
    val f = T::class.java.getDeclaredField(name)
    f.isAccessible = true
    return f.get(null) as? R
}
