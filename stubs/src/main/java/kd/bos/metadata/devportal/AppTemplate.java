/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.devportal;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.devportal.AppMenuElement;

/**
 * Builds blank app metadata and turns it into text and back. The diff text is XML: an App element with the
 * app's own settings as JSON, then one Menu or Packet element per menu or packet that differs from the base,
 * with its operation (addNew, edit, remove). The marks a load sets against the parent app do not count as edits.
 */
public class AppTemplate {

    public AppMetadata CreateBlankAppMetadata() {
        AppMetadata metadata = new AppMetadata();
        metadata.setDevType("0");
        metadata.getAppElement().setVisible("1");
        metadata.getAppElement().setAllUserApp("0");
        return metadata;
    }

    public String buildDiffXml(AppMetadata metadata, AppMetadata baseMetadata, boolean onlyLocaleValue) {
        Document doc = newDocument();
        Element root = doc.createElement("AppMetadata");
        doc.appendChild(root);
        root.setAttribute("id", nvl(metadata.getId()));
        root.setAttribute("parentId", nvl(metadata.getParentId()));
        root.setAttribute("baseId", baseMetadata == null ? "" : nvl(baseMetadata.getId()));
        JSONObject app = (JSONObject) JSON.toJSON(metadata);
        app.remove("appMenus");
        app.remove("appFunctionPackets");
        append(doc, root, "App", null, null, app.toJSONString());
        List<Object> baseMenus = baseMetadata == null ? new ArrayList<>() : new ArrayList<>(baseMetadata.getAppMenus());
        List<Object> basePackets = baseMetadata == null ? new ArrayList<>()
                : new ArrayList<>(baseMetadata.getAppFunctionPackets());
        diff(doc, root, "Menu", new ArrayList<>(metadata.getAppMenus()), baseMenus, onlyLocaleValue);
        diff(doc, root, "Packet", new ArrayList<>(metadata.getAppFunctionPackets()), basePackets, onlyLocaleValue);
        return toText(doc);
    }

    public Object getMetadata(String diffXml, AppMetadata baseMetadata) {
        Element root = parse(diffXml);
        JSONObject json = baseMetadata == null ? new JSONObject() : (JSONObject) JSON.toJSON(baseMetadata);
        NodeList apps = root.getElementsByTagName("App");
        if (apps.getLength() > 0) {
            json.putAll(JSON.parseObject(apps.item(0).getTextContent()));
        }
        AppMetadata metadata = json.toJavaObject(AppMetadata.class);
        apply(root, "Menu", metadata.getAppMenus(), AppMenuElement.class);
        apply(root, "Packet", metadata.getAppFunctionPackets(), AppFunctionPacketElement.class);
        return metadata;
    }

    public String serializeToJSONString(AppMetadata metadata, AppMetadata baseMetadata) {
        return JSON.toJSONString(metadata);
    }

    /** Keys the text leaves out are taken from the base. */
    public Object deserializeFromJSONString(String json, AppMetadata baseMetadata) {
        JSONObject obj = baseMetadata == null ? new JSONObject() : (JSONObject) JSON.toJSON(baseMetadata);
        obj.putAll(JSON.parseObject(json));
        return obj.toJavaObject(AppMetadata.class);
    }

    /** The texts of the app, its menus and its packets in one language. */
    public String buildLangXml(AppMetadata metadata, String localeId) {
        Document doc = newDocument();
        Element root = doc.createElement("AppLang");
        doc.appendChild(root);
        root.setAttribute("id", nvl(metadata.getId()));
        root.setAttribute("locale", localeId);
        text(doc, root, metadata.getId(), metadata.getName(), localeId);
        for (AppMenuElement menu : metadata.getAppMenus()) {
            text(doc, root, menu.getId(), menu.getName(), localeId);
        }
        for (AppFunctionPacketElement packet : metadata.getAppFunctionPackets()) {
            text(doc, root, packet.getId(), packet.getName(), localeId);
        }
        return toText(doc);
    }

    /** Puts the texts of buildLangXml's text back into the app's names. */
    public void applyLangXml(AppMetadata metadata, String langXml) {
        Element root = parse(langXml);
        String localeId = root.getAttribute("locale");
        NodeList texts = root.getElementsByTagName("Text");
        for (int i = 0; i < texts.getLength(); i++) {
            Element e = (Element) texts.item(i);
            String id = e.getAttribute("id");
            if (id.equals(metadata.getId())) {
                metadata.setName(put(metadata.getName(), localeId, e.getTextContent()));
            }
            for (AppMenuElement menu : metadata.getAppMenus()) {
                if (id.equals(menu.getId())) {
                    menu.setName(put(menu.getName(), localeId, e.getTextContent()));
                }
            }
            for (AppFunctionPacketElement packet : metadata.getAppFunctionPackets()) {
                if (id.equals(packet.getId())) {
                    packet.setName(put(packet.getName(), localeId, e.getTextContent()));
                }
            }
        }
    }

    /** The id on the root element of a metadata text. */
    public static String rootId(String xml) {
        return parse(xml).getAttribute("id");
    }

    /** The name of the root element of a metadata text. */
    public static String rootName(String xml) {
        return parse(xml).getTagName();
    }

    private static LocaleString put(LocaleString name, String localeId, String text) {
        LocaleString s = name == null ? new LocaleString() : name;
        s.put(localeId, text);
        return s;
    }

    private static void text(Document doc, Element root, String id, LocaleString name, String localeId) {
        if (name != null && name.get(localeId) != null) {
            append(doc, root, "Text", null, null, name.get(localeId)).setAttribute("id", id);
        }
    }

    private static void diff(Document doc, Element root, String tag, List<Object> items, List<Object> base,
            boolean onlyLocaleValue) {
        for (Object item : items) {
            JSONObject json = (JSONObject) JSON.toJSON(item);
            if (onlyLocaleValue) {
                json.keySet().retainAll(java.util.Arrays.asList("id", "name", "description"));
            }
            JSONObject old = find(base, json.getString("id"));
            if (old == null) {
                append(doc, root, tag, json.getString("id"), "addNew", json.toJSONString());
            } else if (!unmarked(tag, json).equals(unmarked(tag, onlyLocaleValue ? subset(old, json) : old))) {
                append(doc, root, tag, json.getString("id"), "edit", json.toJSONString());
            }
        }
        for (Object item : base) {
            String id = ((JSONObject) JSON.toJSON(item)).getString("id");
            if (find(items, id) == null) {
                append(doc, root, tag, id, "remove", null);
            }
        }
    }

    /** Without the mark a load puts on an element against its parent app (a menu's devType, a packet's type). */
    private static JSONObject unmarked(String tag, JSONObject json) {
        JSONObject copy = (JSONObject) json.clone();
        copy.remove("Menu".equals(tag) ? "devType" : "type");
        return copy;
    }

    private static JSONObject subset(JSONObject old, JSONObject keys) {
        JSONObject sub = new JSONObject();
        for (String key : keys.keySet()) {
            sub.put(key, old.get(key));
        }
        return sub;
    }

    private static JSONObject find(List<Object> items, String id) {
        for (Object item : items) {
            JSONObject json = (JSONObject) JSON.toJSON(item);
            if (id != null && id.equals(json.getString("id"))) {
                return json;
            }
        }
        return null;
    }

    private static <T> void apply(Element root, String tag, List<T> list, Class<T> type) {
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            String id = e.getAttribute("id");
            int at = -1;
            for (int j = 0; j < list.size(); j++) {
                if (id.equals(((JSONObject) JSON.toJSON(list.get(j))).getString("id"))) {
                    at = j;
                }
            }
            String oper = e.getAttribute("oper");
            if ("remove".equals(oper)) {
                if (at >= 0) {
                    list.remove(at);
                }
            } else {
                JSONObject json = at >= 0 ? (JSONObject) JSON.toJSON(list.get(at)) : new JSONObject();
                json.putAll(JSON.parseObject(e.getTextContent()));
                T item = json.toJavaObject(type);
                if (at >= 0) {
                    list.set(at, item);
                } else {
                    list.add(item);
                }
            }
        }
    }

    private static Element append(Document doc, Element root, String tag, String id, String oper, String text) {
        Element e = doc.createElement(tag);
        if (id != null) {
            e.setAttribute("id", id);
            e.setAttribute("oper", oper);
        }
        if (text != null) {
            e.setTextContent(text);
        }
        root.appendChild(e);
        return e;
    }

    private static String nvl(String s) {
        return s == null ? "" : s;
    }

    static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Element parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("not app metadata text: " + e.getMessage(), e);
        }
    }

    static String toText(Document doc) {
        try {
            StringWriter out = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
