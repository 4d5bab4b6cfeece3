/*
 * Checks that invokeMethod finds a method by name and parameter types and passes arguments, on a
 * receiver (String.indexOf) and statically (Math.abs).
 */
package hx.infrastructure.reflect

import org.junit.Assert.assertEquals
import org.junit.Test

class ReflectTest {
    @Test
    fun methodsWithParametersGetTheirArguments() {
        assertEquals(2, "abc".invokeMethod<String, Int>("indexOf", arrayOf(String::class.java), "c"))
        assertEquals(3, invokeMethod<Math, Int>("abs", arrayOf(Int::class.javaPrimitiveType!!), -3))
    }
}
