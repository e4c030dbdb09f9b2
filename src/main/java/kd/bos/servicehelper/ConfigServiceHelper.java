/*
 * Reads one system parameter by key from ConfigurationFactory's global configuration and returns
 * it as an untyped Object.
 */
package kd.bos.servicehelper;

import kd.bos.config.client.ConfigurationFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * 系统参数的操作类
 */
@SdkPublic
public class ConfigServiceHelper {

    /**
     * 读取系统参数
     *
     * @param key 参数key
     */
    public static Object getGlobalConfiguration(String key) {
        return ConfigurationFactory.getGlobalConfiguration().getProperty(key);
    }

}
