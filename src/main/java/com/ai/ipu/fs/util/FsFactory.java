/*
 * Creates the cache objects for a cache server type: getFsCache gives a new RedisFsCache for Redis
 * and a new MemFsCache for any other type, and getCacheFsHelper builds a new CacheFsHelper for the
 * type.
 */
package com.ai.ipu.fs.util;

import com.ai.ipu.fs.cache.IFsCache;
import com.ai.ipu.fs.cache.impl.MemFsCache;
import com.ai.ipu.fs.cache.impl.RedisFsCache;
import com.ai.ipu.fs.helper.CacheFsHelper;

/**
 * Cache相关实例的工厂类。
 */
public class FsFactory {

    /**
     * 根据Cache Server类型创建cache实例。
     * 
     * @param cacheServerType
     *            Cache Server类型
     * @return Memcache时为MemFsCache，Redis时为RedisFsCache
     */
    public static IFsCache getFsCache(IFsCache.CacheServerType cacheServerType) {
        // A null type throws NullPointerException here, as any switch on an enum does.
        switch (cacheServerType) {
        case Redis:
            return new RedisFsCache();
        default:
            return new MemFsCache();
        }
    }

    /**
     * 根据Cache Server类型创建CacheFsHelper实例。
     * 
     * @param cacheServerType
     *            Cache Server类型
     * @return CacheFsHelper实例
     */
    public static CacheFsHelper getCacheFsHelper(IFsCache.CacheServerType cacheServerType) {
        return new CacheFsHelper(cacheServerType);
    }
}
