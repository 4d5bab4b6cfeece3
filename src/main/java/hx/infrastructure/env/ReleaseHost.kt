/*
 * Supplies fixed production domains. It is open so that DebugHost can override each one and fall
 * back to it through super.
 */
package hx.infrastructure.env

open class ReleaseHost: IHost
{
    /**
     * hxapi的Api域名
     */
    override val hxApi:String="hxapi.company.example"

    /**
     * Api域名
     */
    override val api:String="api.company.example"

    /**
     * 小程序的域名
     */
    override val xcx:String="xcx.company.example"
}
