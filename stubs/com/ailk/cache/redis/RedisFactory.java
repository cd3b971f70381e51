/*
 * Stand-in for the maker's Redis client factory (com.ailk.cache), which can't be had here: one
 * client per cache name, to the server at the system property "redis.<name>" (host:port),
 * 127.0.0.1:6379 when unset.
 */
package com.ailk.cache.redis;

import com.ailk.cache.redis.client.RedisClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Redis客户端工厂。
 */
public class RedisFactory {

    private static final Map<String, RedisClient> clients = new ConcurrentHashMap<String, RedisClient>();

    /**
     * 取得名为name的缓存的客户端，各调用共用一个连接池。
     */
    public static RedisClient getRedisClient(String name) {
        return clients.computeIfAbsent(name,
                key -> new RedisClient(System.getProperty("redis." + key, "127.0.0.1:6379")));
    }
}
