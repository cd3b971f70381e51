/*
 * Checks TfsConf against tfs.xml: a present setting wins over the default given, a missing one
 * gives the default, and the configuration holds exactly the four settings FsManager reads.
 */
package com.ai.ipu.fs.config;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class TfsConfTest {

    @Test
    public void readsSettingsFromTfsXml() throws Exception {
        assertEquals("3", TfsConf.getValue("max_try_num"));
        assertEquals("3", TfsConf.getValue("max_try_num", "9"));
        assertEquals("fallback", TfsConf.getValue("no_such_setting", "fallback"));
        assertEquals(new HashSet<String>(Arrays.asList("need_local_file_cache", "tfs_file_home",
                "max_try_num", "tfs_store_path")), TfsConf.getConfig().keySet());
    }
}
