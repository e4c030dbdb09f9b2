/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.devportal;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Reads the operations out of an app's diff text (see AppTemplate): element id to addNew, edit or remove. */
public class DifferenceOperationParseUtil {

    public Map<String, Object> getDiffOperationsFromString(String diffXml) {
        Map<String, Object> map = new HashMap<>();
        NodeList nodes = AppTemplate.parse(diffXml).getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                Element e = (Element) nodes.item(i);
                if (e.hasAttribute("oper")) {
                    map.put(e.getAttribute("id"), e.getAttribute("oper"));
                }
            }
        }
        return map;
    }

    /** The parent app's id when the diff is of an extension app, else null. */
    public String getParentIdIfExtendApp(String diffXml) {
        String parentId = AppTemplate.parse(diffXml).getAttribute("parentId");
        return parentId.isEmpty() ? null : parentId;
    }
}
