package com.ai.ipu.fs.cache;

/**
 * Cache接口类。
 */
public interface IFsCache {

    /**
     * Name under which both cache implementations look up their client, so Memcache and Redis
     * share one configured cache server entry.
     */
    public static final String CACHE_SERVER = "tfs_cache";

    /**
     * 新增cache对象
     * 
     * @param key
     *            key值
     * @param value
     *            待缓存对象
     * @return 缓存结果
     */
    public boolean put(Object key, Object value);

    /**
     * 获取cache对象
     * 
     * @param key
     *            key值
     * @return 取得的cache对象
     */
    public Object get(Object key);

    /**
     * 删除cache对象
     * 
     * @param key
     *            key值
     * @return 删除结果
     */
    public boolean remove(Object key);

    /**
     * 判断key对应的对象是否存在
     * 
     * @param key
     *            对象对应的key值
     * @return 判断结果
     */
    public boolean keyExists(Object key);

    /**
     * Cache Server类型枚举
     * 
     */
    public enum CacheServerType {
        /**
         * The string passed to each constant is only returned by getCacheServerType; which
         * implementation is built is decided by the factory.
         */
        Memcache("memcache"), Redis("redis");

        /**
         * 以类型名称创建枚举实例。
         * 
         * @param cacheServerType
         *            Cache Server类型
         */
        CacheServerType(String cacheServerType) {
            this.cacheServerType = cacheServerType;
        }

        private String cacheServerType;

        /**
         * 返回cacheServer类型。
         * 
         * @return Cache Server类型名称
         */
        public String getCacheServerType() {
            return this.cacheServerType;
        }
    }

}
