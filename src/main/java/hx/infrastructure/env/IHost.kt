/*
 * Declares the three domain names that the host annotations resolve to.
 */
package hx.infrastructure.env

interface IHost
{
    /**
     * hxapi的Api域名
     */
    val hxApi:String

    /**
     * Api域名
     */
    val api:String

    /**
     * 小程序的域名
     */
    val xcx:String
}
