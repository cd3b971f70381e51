/*
 * Adapts IFsCache to a Redis client fetched once under the CACHE_SERVER name; a null key gives
 * false or null, and any other key is stringified with toString() before it reaches Redis.
 */
package com.ai.ipu.fs.cache.impl;

import com.ai.ipu.fs.cache.IFsCache;
import com.ailk.cache.redis.RedisFactory;
import com.ailk.cache.redis.client.RedisClient;

/**
 * 基于Redis的缓存类。
 */
public class RedisFsCache implements IFsCache {

    private RedisClient redisClient;

    public RedisFsCache() {
        redisClient = RedisFactory.getRedisClient(CACHE_SERVER);
    }

    @Override
    public boolean put(Object key, Object value) {
        if (key == null) {
            return false;
        }
        return redisClient.set(key.toString(), value);
    }

    @Override
    public Object get(Object key) {
        if (key == null) {
            return null;
        }
        return redisClient.getObject(key.toString());
    }

    @Override
    public boolean remove(Object key) {
        if (key == null) {
            return false;
        }
        // del is handed a one-element key array and returns a count; a count of 0 means nothing
        // was removed, so any other count is reported as success.
        long deleted = redisClient.del(new String[] { key.toString() });
        return deleted != 0;
    }

    @Override
    public boolean keyExists(Object key) {
        if (key == null) {
            return false;
        }
        return redisClient.exists(key.toString());
    }

}
