/*
 * Stand-in for Aliyun HttpDNS's HttpDnsService (not served; an outside DNS service): it has no
 * answers, so getIpByHostAsync returns null and the caller falls back to the system resolver.
 */
package com.alibaba.sdk.android.httpdns;

public class HttpDnsService {
    private DegradationFilter degradationFilter;
    private boolean preResolveAfterNetworkChanged;
    private boolean expiredIPEnabled;

    public DegradationFilter getDegradationFilter() { return degradationFilter; }

    public void setDegradationFilter(DegradationFilter filter) { degradationFilter = filter; }

    public boolean isPreResolveAfterNetworkChanged() { return preResolveAfterNetworkChanged; }

    public void setPreResolveAfterNetworkChanged(boolean enable) { preResolveAfterNetworkChanged = enable; }

    public boolean isExpiredIPEnabled() { return expiredIPEnabled; }

    public void setExpiredIPEnabled(boolean enable) { expiredIPEnabled = enable; }

    /** No answer: null. */
    public String getIpByHostAsync(String host) { return null; }
}
