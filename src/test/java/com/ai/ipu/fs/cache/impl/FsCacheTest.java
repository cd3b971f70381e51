/*
 * Runs the same put, get, exists and remove steps on a MemFsCache and on a RedisFsCache, with a
 * random key for each pass. A second remove must give false, and put with a null key must give
 * false rather than throw.
 */
package com.ai.ipu.fs.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.ipu.fs.cache.IFsCache;

import java.util.UUID;

import org.junit.Test;

public class FsCacheTest {

    @Test
    public void putGetAndRemoveOnMemcacheAndRedis() {
        for (IFsCache cache : new IFsCache[] { new MemFsCache(), new RedisFsCache() }) {
            String key = "fscache-" + UUID.randomUUID();
            assertTrue(cache.put(key, "value"));
            assertEquals("value", cache.get(key));
            assertTrue(cache.keyExists(key));
            assertTrue(cache.remove(key));
            assertFalse(cache.remove(key));
            assertFalse(cache.keyExists(key));
            assertFalse(cache.put(null, "value"));
        }
    }
}
