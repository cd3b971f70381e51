/*
 * Adapts the IFsCache contract to a memcache client obtained once, in the constructor, under the
 * shared CACHE_SERVER name. A null key gives false or null without touching the cache; any other
 * key is turned into a string with toString(), so keys with equal string forms address the same
 * entry.
 */
package com.ai.ipu.fs.cache.impl;

import com.ai.ipu.fs.cache.IFsCache;
import com.ailk.cache.memcache.MemCacheFactory;
import com.ailk.cache.memcache.interfaces.IMemCache;

/**
 * 基于MemCached的缓存类。
 */
public class MemFsCache implements IFsCache {

    private IMemCache memCache;

    public MemFsCache() {
        memCache = MemCacheFactory.getCache(CACHE_SERVER);
    }

    @Override
    public boolean put(Object key, Object value) {
        if (key == null) {
            return false;
        }
        return memCache.set(key.toString(), value);
    }

    @Override
    public Object get(Object key) {
        if (key == null) {
            return null;
        }
        return memCache.get(key.toString());
    }

    @Override
    public boolean remove(Object key) {
        if (key == null) {
            return false;
        }
        return memCache.delete(key.toString());
    }

    @Override
    public boolean keyExists(Object key) {
        if (key == null) {
            return false;
        }
        return memCache.keyExists(key.toString());
    }

}
