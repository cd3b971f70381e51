/*
 * Stand-in for the maker's XML helper (com.ai.ipu.common), which can't be had here: reads the
 * document with dom4j and gives the root element's children as TfsConf reads them.
 */
package com.ai.ipu.common.xml;

import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * XML读取类。
 */
public class Dom4jHelper {

    private Element root;

    public Dom4jHelper(InputStream in) throws DocumentException {
        root = new SAXReader().read(in).getRootElement();
    }

    /**
     * 以根元素名为key，取得其子元素列表；每个子元素是一个Map，其属性存于"子元素名_attr"下。
     * 
     * @return 文档内容
     */
    public Map<String, Object> getAll() {
        List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
        for (Element child : root.elements()) {
            Map<String, Object> attrs = new HashMap<String, Object>();
            for (Attribute attr : child.attributes()) {
                attrs.put(attr.getName(), attr.getValue());
            }
            Map<String, Object> node = new HashMap<String, Object>();
            node.put(child.getName() + "_attr", attrs);
            children.add(node);
        }
        Map<String, Object> all = new HashMap<String, Object>();
        all.put(root.getName(), children);
        return all;
    }
}
