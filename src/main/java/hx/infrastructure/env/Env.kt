/*
 * Holds the selectable environment and notifies listeners when it changes. Each constant carries a
 * storage prefix and a display label. Reading env returns the stored choice only in debuggable
 * builds and Production otherwise, and DebugHost reads it to pick domains.
 */
package hx.infrastructure.env

import hx.infrastructure.app.debuggable

/**
 * 环境定义，正式、Beta、测试
 */
enum class Env(val storagePrefix: String,val desc:String)
{
    /**
     * 正式
     */
    Production("","正式"),
    /**
     * Beta
     */
    Beta("beta_","Beta"),
    /**
     * 测试
     */
    Test("test_","测试");

    companion object
    {
        /**
         * 当前环境缓存
         */
        private var currentEnv=Production

        /**
         * 当前环境切换事件监听
         */
        private val listeners= mutableListOf<(Env)->Unit>()

        fun addEnvListener(l:(Env)->Unit)
        {
            // Lambdas compare by instance, so the same reference is added once, but a new lambda
            // with the same body is added again.
            if(!listeners.contains(l))
                listeners.add(l)
        }

        fun removeEnvListener(l:(Env)->Unit)
        {
            listeners.remove(l)
        }

        fun clearEnvListener()
        {
            listeners.clear()
        }

        val isProduction:Boolean
        get()=env==Production

        val isBeta:Boolean
        get()=env==Beta

        val isTest:Boolean
        get()=env==Test

        /**
         * 环境，正式、Beta、测试。只有debug模式有效，release模式全是正式地址
         */
        var env: Env
            get()=if(debuggable)currentEnv else Production
            set(value) {
                if(debuggable)
                {
                    currentEnv=value
                    // Listeners run synchronously after currentEnv is updated, even when the value
                    // is unchanged.
                    listeners.forEach { it(value) }
                }
            }
    }
}
