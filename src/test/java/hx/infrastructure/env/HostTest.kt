/*
 * Checks how getHost chooses a host name from a method's host annotation, the app's debuggable
 * flag and Env.env. A release build pins Env.env to Production, whatever value is set. A debug
 * build picks a test, beta or production host by the current env, and notifies env listeners of
 * each change. reset restores debuggable mode and Production after every test.
 */
package hx.infrastructure.env

import android.content.pm.ApplicationInfo
import hx.infrastructure.app.App
import hx.infrastructure.app.application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class HostTest {
    /**
     * Exists only so each method carries one annotation for getHost to read.
     */
    private interface Service {
        @HostHxApi fun hx()
        @HostApi fun api()
        @HostXcx fun xcx()
        @Deprecated("not a host") fun other()
    }

    /**
     * single() throws unless the method has exactly one annotation.
     */
    private fun annotationOf(method: String) = Service::class.java.getMethod(method).annotations.single()

    /**
     * Sets or clears FLAG_DEBUGGABLE on the running app's ApplicationInfo, which getHost consults.
     */
    private fun setDebuggable(on: Boolean) = application.applicationInfo.run {
        flags = if (on) flags or ApplicationInfo.FLAG_DEBUGGABLE else flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
    }

    @After
    fun reset() {
        setDebuggable(true)
        Env.env = Env.Production
    }

    @Test
    fun releaseBuildIgnoresEnvAndUsesReleaseHosts() {
        setDebuggable(false)
        Env.env = Env.Test
        // In a release build the assignment does not take, and Env.env stays Production.
        assertEquals(Env.Production, Env.env)
        assertEquals("hxapi.company.example", getHost(annotationOf("hx")))
        assertEquals("api.company.example", getHost(annotationOf("api")))
        // An annotation that is not a host annotation yields an empty host.
        assertEquals("", getHost(annotationOf("other")))
    }

    @Test
    fun debugBuildPicksHostByEnvAndAnnotation() {
        setDebuggable(true)
        val seen = mutableListOf<Env>()
        val listener: (Env) -> Unit = { seen += it }
        Env.addEnvListener(listener)
        Env.env = Env.Test
        Env.removeEnvListener(listener)
        // The listener saw only the change made while it was registered.
        assertEquals(listOf(Env.Test), seen)
        assertEquals("hxapitest.company.example", getHost(annotationOf("hx")))
        assertEquals("apitest.company.example", getHost(annotationOf("api")))
        Env.env = Env.Beta
        assertEquals("xcxbeta.company.example", getHost(annotationOf("xcx")))
        Env.env = Env.Production
        assertEquals("xcx.company.example", getHost(annotationOf("xcx")))
    }
}
