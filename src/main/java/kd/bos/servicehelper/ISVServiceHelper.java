/*
 * Reads the current ISV information from ISVService and tells whether its id is "kingdee",
 * ignoring case.
 */
package kd.bos.servicehelper;

import kd.bos.entity.ISVInfo;
import kd.bos.isv.ISVService;
import kd.sdk.annotation.SdkPublic;

/**
 * ISV服务类
 */
@SdkPublic
public class ISVServiceHelper {

    private static final String ISV_KINGDEE = "kingdee";
    /**
     * 获取ISV信息
     *
     * @return ISV信息实体
     */
    public static ISVInfo getISVInfo() {
        return ISVService.getISVInfo();
    }

    /**
     * 当前运行的ISV标识是否为 ISV_KINGDEE（忽略大小写）
     *
     * @return 是否匹配
     */
    public static boolean isKingdeeISV() {
        // A null id yields false, because equalsIgnoreCase is called on the constant.
        String currentIsv = getISVInfo().getId();
        return ISV_KINGDEE.equalsIgnoreCase(currentIsv);
    }
}
