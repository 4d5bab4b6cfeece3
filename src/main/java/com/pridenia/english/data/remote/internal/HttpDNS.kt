/*
 * Resolves host names for OkHttp through Alibaba's HttpDNS service and falls back to the system
 * resolver when the service gives no address. The service is set up once in init, before any
 * lookup can run. While a system HTTP proxy is configured, the degradation filter sends resolution
 * to local DNS.
 */
package com.pridenia.english.data.remote.internal

import android.content.Context
import com.alibaba.sdk.android.httpdns.DegradationFilter
import com.alibaba.sdk.android.httpdns.HttpDns
import com.alibaba.sdk.android.httpdns.HttpDnsService
import java.net.InetAddress
import okhttp3.Dns
import timber.log.Timber

class HttpDNS(context: Context) : Dns {
    private val httpDns: HttpDnsService = HttpDns.getService(context, ACCOUNT_ID)

    init {
        /**
         * 降级接口：返回true时降级到LocalDNS，这里在检测到系统代理时降级
         */
        httpDns.degradationFilter = object : DegradationFilter {
            override fun shouldDegradeHttpDNS(hostName: String?): Boolean {
                Timber.d("shouldDegradeHttpDNS: $hostName")
                // The host name is only logged, so the decision is the same for every host.
                return detectIfProxyExist()
            }
        }

        // 允许用户在上层网络环境变化的时候进行预解析操作
        httpDns.isPreResolveAfterNetworkChanged = true

        // 允许使用过期IP
        httpDns.isExpiredIPEnabled = true
    }

    override fun lookup(hostname: String): List<InetAddress> {
        // A null or empty answer from the service sends the lookup to Dns.SYSTEM, so the caller
        // still gets the system resolver's result.
        val ip = httpDns.getIpByHostAsync(hostname)
        Timber.i("lookup $hostname ;ip: $ip")
        if (ip.isNullOrEmpty()) {
            return Dns.SYSTEM.lookup(hostname)
        }

        // The value is a literal IP address, so getAllByName parses it without a network query and
        // returns a single entry.
        val dnsResult = InetAddress.getAllByName(ip).toList()
        Timber.i("lookup: $dnsResult")
        return dnsResult
    }

    companion object {
        private const val ACCOUNT_ID = "YOUR_ACCOUNT_ID"

        private fun detectIfProxyExist(): Boolean {
            val proxyHost = System.getProperty("http.proxyHost")
            val proxyPort = System.getProperty("http.proxyPort")
            var port = -1
            if (proxyPort != null) {
                port = Integer.parseInt(proxyPort)
            }

            // For example, proxyHost set with proxyPort "8888" gives true, while a host with no
            // port property gives false.
            return proxyHost != null && port != -1
        }
    }
}
