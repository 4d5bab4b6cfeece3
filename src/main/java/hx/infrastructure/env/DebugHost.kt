/*
 * Picks debug-build domains from the current Env. Beta and Test return their own fixed domains,
 * while Production defers to ReleaseHost through super, so a debug build set to Production uses
 * the release domains.
 */
package hx.infrastructure.env

/**
 * debug模式下的网址域名
 */
class DebugHost: ReleaseHost()
{
    /**
     * 由测试地址决定
     */
    override val hxApi: String
    get()=when(Env.env)
    {
        Env.Production->super.hxApi
        Env.Beta->"hxapibeta.company.example"
        Env.Test->"hxapitest.company.example"
    }

    /**
     * 由debug地址决定
     */
    override val api: String
    get()=when(Env.env)
    {
        Env.Production->super.api
        Env.Beta->"apibeta.company.example"
        Env.Test->"apitest.company.example"
    }

    /**
     * 由debug地址决定
     */
    override val xcx: String
    get()=when(Env.env)
    {
        Env.Production->super.xcx
        Env.Beta->"xcxbeta.company.example"
        Env.Test->"xcxtest.company.example"
    }
}
