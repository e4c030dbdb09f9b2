/*
 * Contract for plugins that customise base-data control strategy checks for assign, unassign,
 * modify, permission and individualization. Only getExtendOrgQFilter and chectDuplicate must be
 * implemented. Every other method has a default that allows the action, returns an empty result or
 * does nothing, so an implementation overrides only the hooks it needs. It extends Serializable,
 * so implementations must be serializable.
 */
package kd.bos.servicehelper.basedata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.annotation.SdkPublic;

/**
 * 基础资料控制策略插件顶层接口
 */
@SdkPublic
public interface IBaseDataCtrlPlugin extends Serializable {

    /**
     * 获取扩展的组织查询条件
     * @return
     */
    QFilter getExtendOrgQFilter();

    /**
     * 查重校验
     * @param entityType 基础资料标识
     * @param dataId 数据id
     * @param orgIds 组织id集合
     * @return
     */
    Boolean chectDuplicate(String entityType, Long dataId, List<Long> orgIds);

    /**
     * 基础资料修改预先判断
     * @param dataInfo 基础资料的DynamicObject
     * @return
     */
    default boolean handleModify(DynamicObject dataInfo) {
        // Default allows every modification.
        return true;
    }

    /**
     * Default reports no blocked rows.
     */
    @Deprecated
    default List<Long[]> unAssignCheck(List<Long[]> unAssignDatas) {
        return new ArrayList<>();
    }

    /**
     * Default returns no detail rows, meaning nothing is blocked.
     */
    default List<Object[]> unAssignCheckWitchDetail(List<Long[]> unAssignDatas) {
        return new ArrayList<>();
    }

    /**
     * Default returns an empty map, so no data is blocked for any org.
     */
    @Deprecated
    default Map<Long, List<Long>> assignCheck(List<Long> dataIDs, List<Long> orgIDs) {
        return new HashMap<>();
    }

    /**
     * Default returns an empty map with no per-org messages.
     */
    default Map<Long, Map<Long, String>> assignCheckWithDetail(List<Long> dataIDs, List<Long> orgIDs) {
        return new HashMap<>();
    }

    /**
     * Default empty maps from both permission-change checks mean no data is flagged.
     */
    default Map<Long, String> orgPermChangeCheck(List<Long> ids, DynamicObject org) {
        return new HashMap<>();
    }

    default Map<Long, String> afterPermChangeCheck(List<Long> ids) {
        return new HashMap<>();
    }

    /**
     * Default says custom data is needed.
     */
    default boolean checkNeedCustomData(String entityType, DynamicObject dataInfo) {
        return true;
    }

    /**
     * 基础资料添加子节点前的预处理
     * @param entityType 基础资料标识
     * @param dataIds 数据id的集合
     * @return
     */
    default Map<Long, String> checkBeforeAddSubData(String entityType, List<Long> dataIds) {
        // Default returns an empty map, so no data id is blocked from gaining child nodes.
        return new HashMap<>(16);
    }

    /**
     * No-op notification hooks; the defaults change nothing.
     */
    default void afterChangeCtrlStrategy(String entityId, List<Long> dataIds, String ctrlStrategy) {
    }

    default void afterUnAssign(String entityId, Map<Long, Set<Long>> cancelDataMap) {
    }

    default void beforeSaveIndividualizeData(String entityId, Map<Long, Long> data2CreateOrgMap, Long useOrgId,
            Map<Long, DynamicObject> individualizeMap) {
    }

    default void afterSaveIndividualizeData(String entityId, Map<Long, Long> data2CreateOrgMap, Long useOrgId,
            Map<Long, DynamicObject> individualizeMap) {
    }

}
