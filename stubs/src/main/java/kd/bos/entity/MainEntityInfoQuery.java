/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.lang.Lang;

/**
 * Reads main-entity information from the entity metadata: the number field is a bill's billno or base data's
 * number; option nosearch=true of entities.txt turns on number search.
 */
public class MainEntityInfoQuery {

    /** The information of each named entity that exists, in the order named. */
    public List<MainEntityInfo> getMainEntityInfoList(String[] entityNumbers, Lang lang) {
        List<MainEntityInfo> infos = new ArrayList<>();
        for (String number : entityNumbers) {
            if (!EntityMetadataCache.exists(number)) {
                continue;
            }
            MainEntityType type = EntityMetadataCache.getDataEntityType(number);
            String numberField = type instanceof BasedataEntityType ? ((BasedataEntityType) type).getNumberProperty()
                    : type instanceof BillEntityType ? ((BillEntityType) type).getBillNo() : null;
            infos.add(new MainEntityInfo(type.getName(), numberField,
                    Boolean.parseBoolean(type.getOptions().get("nosearch"))));
        }
        return infos;
    }
}
