/*
 * Loads the tfs.xml resource into a map from each config entry's name attribute to that entry's
 * full attribute map, and answers lookups through one lazily created shared instance. The static
 * getValue and getConfig methods create that instance on their first call, so the file is read at
 * that point rather than when the class loads.
 */
package com.ai.ipu.fs.config;

import com.ai.ipu.common.config.AbstractConfig;
import com.ai.ipu.common.xml.Dom4jHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TFS配置类
 */
public class TfsConf extends AbstractConfig {

	static final String TFS_CONFIG_FILE = "tfs.xml";

	static final String ROOT_PATH = "configs";
	static final String CONFIG_PATH = "config";
	static final String ATTR_NAME = "name";
	static final String ATTR_VALUE = "value";

	static TfsConf config;

	public TfsConf() throws Exception {
		super();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Map<String, ? extends Object> loadConfig() throws Exception {
		// The resource is looked up through this class's class loader, so tfs.xml must sit at the
		// classpath root.
		Dom4jHelper dh = new Dom4jHelper(this.getClass().getClassLoader()
				.getResourceAsStream(TFS_CONFIG_FILE));
		Map<String, Object> originData = dh.getAll();
		List<Map<String, Object>> configs = (List) originData.get(ROOT_PATH);
		Map<String, Object> attrsMap = null;

		Map<String, Object> configsMap = new HashMap<String, Object>();

		// Each element under configs carries its attributes under the key config_attr; a later
		// entry with the same name replaces an earlier one in the HashMap.
		for (Map<String, Object> config : configs) {
			attrsMap = (Map<String, Object>) config.get(CONFIG_PATH + "_attr");
			configsMap.put((String) attrsMap.get(ATTR_NAME), attrsMap);
		}

		return configsMap;
	}

	protected static TfsConf getInstance() throws Exception {
		if (config == null) {
			config = new TfsConf();
		}

		return config;
	}

	/**
	 * Falls back to _default only when the lookup yields null; an empty value is returned as it
	 * is.
	 */
	public static String getValue(String name, String _default) throws Exception {
		String value = getValue(name);

		return value == null ? _default : value;
	}

	public static String getValue(String name) throws Exception {
		// Reads the value attribute of the entry whose name attribute equals name, using the
		// inherited getAttrValue.
		return getInstance().getAttrValue(name, ATTR_VALUE);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, ? extends Object> getConfig() throws Exception {
		getInstance();

		return (Map<String, ? extends Object>) configsMap.get(TfsConf.class.getSimpleName());
	}

}
