/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.dataentity.serialization;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Writes a bean as XML and reads it back: the element is named after the bean's class, its simple properties
 * (text, numbers, flags) are attributes, and each list property is a child element holding its items.
 */
public class DcxmlSerializer {
    private final DcBinder binder;
    private boolean colloctionIgnorePKValue;

    public DcxmlSerializer(DcBinder binder) {
        this.binder = binder;
    }

    public void setColloctionIgnorePKValue(boolean value) { this.colloctionIgnorePKValue = value; }
    public boolean isColloctionIgnorePKValue() { return colloctionIgnorePKValue; }

    public String serializeToString(Object entity, Object baseEntity) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(write(doc, entity));
            StringWriter out = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Object deserializeFromString(String xml, Object baseEntity) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            return read(root);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("not readable xml: " + e.getMessage(), e);
        }
    }

    private Element write(Document doc, Object bean) throws Exception {
        Element e = doc.createElement(bean.getClass().getSimpleName());
        for (Method m : bean.getClass().getMethods()) {
            String name = property(m);
            if (name == null) {
                continue;
            }
            Object value = m.invoke(bean);
            if (value instanceof List) {
                Element list = doc.createElement(Character.toUpperCase(name.charAt(0)) + name.substring(1));
                for (Object item : (List<?>) value) {
                    list.appendChild(write(doc, item));
                }
                e.appendChild(list);
            } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                e.setAttribute(name, value.toString());
            }
        }
        return e;
    }

    @SuppressWarnings("unchecked")
    private Object read(Element e) throws Exception {
        Object bean = newInstance(e);
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            Method setter = find(bean.getClass(), "set" + a.getNodeName());
            if (setter != null) {
                setter.invoke(bean, convert(a.getNodeValue(), setter.getParameterTypes()[0]));
            }
        }
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                Element list = (Element) children.item(i);
                Method getter = find(bean.getClass(), "get" + list.getNodeName());
                List<Object> items = getter == null ? null : (List<Object>) getter.invoke(bean);
                NodeList elems = list.getChildNodes();
                for (int j = 0; items != null && j < elems.getLength(); j++) {
                    if (elems.item(j) instanceof Element) {
                        items.add(read((Element) elems.item(j)));
                    }
                }
            }
        }
        return bean;
    }

    private Object newInstance(Element e) throws Exception {
        Class<?> type = binder == null ? null : binder.bindToClass(e.getTagName());
        if (type != null) {
            return type.newInstance();
        }
        Map<String, String> props = new HashMap<>();
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            props.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        kd.bos.dataentity.metadata.IDataEntityType dt = binder == null ? null : binder.tryBindToType(e.getTagName(), props);
        if (dt == null) {
            throw new IllegalArgumentException("no type bound to element " + e.getTagName());
        }
        return dt.createInstance();
    }

    private static String property(Method m) {
        String n = m.getName();
        if (m.getParameterCount() != 0 || m.getDeclaringClass() == Object.class || !n.startsWith("get") || n.length() < 4
                || java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
            return null;
        }
        return Character.toLowerCase(n.charAt(3)) + n.substring(4);
    }

    private static Method find(Class<?> type, String name) {
        for (Method m : type.getMethods()) {
            if (m.getName().equalsIgnoreCase(name) && m.getParameterCount() == (name.startsWith("set") ? 1 : 0)) {
                return m;
            }
        }
        return null;
    }

    private static Object convert(String text, Class<?> type) {
        if (type == String.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        }
        return text;
    }

}
