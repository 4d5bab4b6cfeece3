/*
 * Stand-in for Aliyun HttpDNS's DegradationFilter (not served): asked whether to skip HttpDNS.
 */
package com.alibaba.sdk.android.httpdns;

public interface DegradationFilter {
    boolean shouldDegradeHttpDNS(String hostName);
}
