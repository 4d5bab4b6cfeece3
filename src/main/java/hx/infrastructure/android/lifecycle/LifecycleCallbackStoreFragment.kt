package hx.infrastructure.android.lifecycle

import android.util.ArrayMap
import androidx.fragment.app.Fragment

/**
 * Headless fragment that records the keys of callbacks still waiting for the next resume.
 */
class LifecycleCallbackStoreFragment : Fragment() {
    /**
     * Only the keys matter. Each value is a placeholder object, so marking a key that is already
     * present just replaces its value.
     */
    val map = ArrayMap<String, Any>()

    companion object {
        const val TAG = "LifecycleCallbackStoreFragment/Tag"
    }

    fun markCallback(key: String) {
        map[key] = Any()
    }

    fun removeCallback(key: String) {
        map.remove(key)
    }

    fun containCallback(key: String): Boolean {
        return key in map
    }


}
