/*
 * Stand-in for the Aliyun player SDK's CacheConfig (not served): the stand-in plays without a cache.
 */
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable;
    public String mDir;
    public int mMaxSizeMB;
    public long mMaxDurationS;
}
