package kd.bos.servicehelper.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of one entity in a multi-entity Excel import sheet: the entity's name, the indexes
 * of its own field columns and the models of its entry entities.
 */
public class EntityExcelModel {

    private String entityName;

    /**
     * Both lists are created once and never replaced. Callers fill them through the getters.
     */
    private final List<Integer> fieldIndexList = new ArrayList<>();

    private final List<EntityExcelModel> entryEntityList = new ArrayList<>();

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<Integer> getFieldIndexList() {
        return fieldIndexList;
    }

    public List<EntityExcelModel> getEntryEntityList() {
        return entryEntityList;
    }
}
