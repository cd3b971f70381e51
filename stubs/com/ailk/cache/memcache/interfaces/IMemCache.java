/*
 * Stand-in for the maker's memcache client interface (com.ailk.cache), which can't be had here:
 * only the members MemFsCache calls. MemCacheFactory implements it over spymemcached.
 */
package com.ailk.cache.memcache.interfaces;

/**
 * Memcache客户端接口。
 */
public interface IMemCache {

    /**
     * 保存对象，不设过期时间。
     */
    public boolean set(String key, Object value);

    public Object get(String key);

    public boolean delete(String key);

    public boolean keyExists(String key);
}
