/*
 * Stand-in for the maker's memcache client factory (com.ailk.cache), which can't be had here: one
 * spymemcached client per cache name, to the server at the system property "memcache.<name>"
 * (host:port), 127.0.0.1:11211 when unset.
 */
package com.ailk.cache.memcache;

import com.ailk.cache.memcache.interfaces.IMemCache;
import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Memcache客户端工厂。
 */
public class MemCacheFactory {

    private static final Map<String, IMemCache> caches = new ConcurrentHashMap<String, IMemCache>();

    /**
     * 取得名为name的缓存的客户端，各调用共用一个连接。
     */
    public static IMemCache getCache(String name) {
        return caches.computeIfAbsent(name, key -> {
            try {
                return new SpyMemCache(new MemcachedClient(AddrUtil.getAddresses(
                        System.getProperty("memcache." + key, "127.0.0.1:11211"))));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    private static class SpyMemCache implements IMemCache {
        private final MemcachedClient client;

        SpyMemCache(MemcachedClient client) {
            this.client = client;
        }

        public boolean set(String key, Object value) {
            return waitFor(client.set(key, 0, value));
        }

        public Object get(String key) {
            return client.get(key);
        }

        public boolean delete(String key) {
            return waitFor(client.delete(key));
        }

        public boolean keyExists(String key) {
            return client.get(key) != null;
        }

        private static boolean waitFor(Future<Boolean> result) {
            try {
                return result.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
