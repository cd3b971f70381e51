/*
 * Stand-in for the maker's configuration base class (com.ai.ipu.common), which can't be had here:
 * each subclass's loaded configuration is kept under its simple name.
 */
package com.ai.ipu.common.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 配置基类。
 */
public abstract class AbstractConfig {

    /**
     * 各配置类加载的配置，以类的简单名为key。
     */
    protected static Map<String, Object> configsMap = new ConcurrentHashMap<String, Object>();

    public AbstractConfig() throws Exception {
        configsMap.put(getClass().getSimpleName(), loadConfig());
    }

    /**
     * 加载配置，返回以配置名为key的属性Map。
     */
    protected abstract Map<String, ? extends Object> loadConfig() throws Exception;

    /**
     * 取得名为name的配置项的attr属性，配置项或属性不存在时返回null。
     */
    public String getAttrValue(String name, String attr) {
        Map<?, ?> configs = (Map<?, ?>) configsMap.get(getClass().getSimpleName());
        Map<?, ?> attrs = (Map<?, ?>) configs.get(name);
        return attrs == null ? null : (String) attrs.get(attr);
    }
}
