/*
 * Stand-in for the maker's Redis client (com.ailk.cache), which can't be had here: only the
 * members RedisFsCache calls, over Jedis; objects are stored Java-serialized.
 */
package com.ailk.cache.redis.client;

import org.apache.commons.lang3.SerializationUtils;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPooled;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Redis客户端。
 */
public class RedisClient {

    private final JedisPooled jedis;

    /**
     * @param address
     *            服务器地址，host:port
     */
    public RedisClient(String address) {
        jedis = new JedisPooled(HostAndPort.from(address));
    }

    /**
     * 保存序列化后的对象。
     */
    public boolean set(String key, Object value) {
        return "OK".equals(jedis.set(bytes(key), SerializationUtils.serialize((Serializable) value)));
    }

    /**
     * 取得set保存的对象，key不存在时返回null。
     */
    public Object getObject(String key) {
        byte[] value = jedis.get(bytes(key));
        return value == null ? null : SerializationUtils.deserialize(value);
    }

    /**
     * 删除各key，返回删除的个数。
     */
    public long del(String[] keys) {
        return jedis.del(keys);
    }

    public boolean exists(String key) {
        return jedis.exists(key);
    }

    private static byte[] bytes(String key) {
        return key.getBytes(StandardCharsets.UTF_8);
    }
}
