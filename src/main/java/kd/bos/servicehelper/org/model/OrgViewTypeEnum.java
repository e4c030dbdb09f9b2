/*
 * Maps each organization view type code, "01" to "16", to a field key and a multilingual display
 * label. The display label is held in a MultiLangEnumBridge, and getName reads it from there on
 * each call rather than from the name field. The setters change fields on shared enum constants,
 * so a change made through them is visible to every caller in the running JVM.
 */
package kd.bos.servicehelper.org.model;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum OrgViewTypeEnum {
    IS_ADMINISTRATIVE("01", "fisadministrative", new MultiLangEnumBridge("行政管理", "OrgViewTypeEnum_0", "bos-servicehelper")),
    IS_PURCHASE("02", "fispurchase", new MultiLangEnumBridge("采购职能", "OrgViewTypeEnum_1", "bos-servicehelper")),
    IS_SALE("03", "fissale", new MultiLangEnumBridge("销售职能", "OrgViewTypeEnum_2", "bos-servicehelper")),
    IS_PRODUCE("04", "fisproduce", new MultiLangEnumBridge("生产职能", "OrgViewTypeEnum_3", "bos-servicehelper")),
    IS_INVENTORY("05", "fisinventory", new MultiLangEnumBridge("库存管理", "OrgViewTypeEnum_4", "bos-servicehelper")),
    IS_QC("06", "fisqc", new MultiLangEnumBridge("质检职能", "OrgViewTypeEnum_5", "bos-servicehelper")),
    IS_SETTLEMENT("07", "fissettlement", new MultiLangEnumBridge("结算职能", "OrgViewTypeEnum_6", "bos-servicehelper")),
    IS_BANKROLL("08", "fisbankroll", new MultiLangEnumBridge("资金管理", "OrgViewTypeEnum_7", "bos-servicehelper")),
    IS_ASSET("09", "fisasset", new MultiLangEnumBridge("资产管理", "OrgViewTypeEnum_8", "bos-servicehelper")),
    IS_ACCOUNTING("10", "fisaccounting", new MultiLangEnumBridge("核算主体", "OrgViewTypeEnum_9", "bos-servicehelper")),
    IS_HR("11", "fishr", new MultiLangEnumBridge("HR", "", "")),
    IS_SCC("12", "fisscc", new MultiLangEnumBridge("共享中心", "OrgViewTypeEnum_10", "bos-servicehelper")),
    IS_BUDGET("13", "fisbudget", new MultiLangEnumBridge("预算职能", "OrgViewTypeEnum_11", "bos-servicehelper")),
    IS_CONTROLUNIT("14", "fiscontrolunit", new MultiLangEnumBridge("控制单元", "OrgViewTypeEnum_12", "bos-servicehelper")),
    /**
     * These two field keys lack the "fis" prefix used by the other constants.
     */
    IS_ORGUNIT("15", "orgunit", new MultiLangEnumBridge("业务单元", "OrgViewTypeEnum_13", "bos-servicehelper")),
    IS_MAINDATACONTROL("16", "maindatacontrol", new MultiLangEnumBridge("主数据控制视图", "OrgViewTypeEnum_14", "bos-servicehelper"));
    

    private OrgViewTypeEnum(String viewType, String fieldKey, MultiLangEnumBridge multiLangEnumBridge) {
        this.viewType = viewType;
        this.fieldKey = fieldKey;
        this.multiLangEnumBridge = multiLangEnumBridge;
    }

    private String viewType;
    private String fieldKey;
    private String name;
    private MultiLangEnumBridge multiLangEnumBridge = null;


    public String getViewType() {
        return viewType;
    }

    /**
     * Mutates the enum constant itself, so the new code applies for every later caller in the JVM.
     */
    public void setViewType(String treeType) {
        this.viewType = treeType;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    /**
     * Computed from the bridge on each call, so a value passed to setName does not change what
     * this returns.
     */
    public String getName() {
        return multiLangEnumBridge.loadKDString();
    }

    public void setName(String name) {
        this.name = name;
    }


}
