/* Stand-in for the maker's smirnoff object/XML mapper: turns an object into an AltNode tree (and back) by its
 * @XMLElementName fields, superclass first; scalars become child elements holding their text, lists become
 * repeated elements. Unannotated fields (back-pointers) are skipped. Only the members this project calls. */
package smirnoff;

import com.torrazo.utilities.altNode.AltNode;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Smirnoff {

    private Smirnoff() {
    }

    /** The object as a section named after its class. */
    public static AltNode structToAltNode(Object struct) {
        return toNode(struct.getClass().getSimpleName(), struct);
    }

    /** A new instance of klass filled from the node's child elements. */
    public static Object altNodeToStruct(AltNode node, Class<?> klass) {
        try {
            Constructor<?> constructor = klass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object struct = constructor.newInstance();
            for (Field f : fields(klass)) {
                String name = f.getAnnotation(XMLElementName.class).value();
                List<AltNode> children = new ArrayList<AltNode>();
                for (AltNode child : node.getChildren()) {
                    if (child.getKind() == AltNode.ANsection && name.equals(child.getKey())) {
                        children.add(child);
                    }
                }
                if (List.class.isAssignableFrom(f.getType())) {
                    Class<?> itemType = f.getAnnotation(XMLElementListType.class).value();
                    List<Object> list = new ArrayList<Object>();
                    for (AltNode child : children) {
                        list.add(itemType == String.class ? text(child) : altNodeToStruct(child, itemType));
                    }
                    f.set(struct, list);
                } else if (!children.isEmpty()) {
                    f.set(struct, fromText(text(children.get(0)), f.getType()));
                }
            }
            return struct;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot build " + klass.getName() + ": " + e, e);
        }
    }

    private static AltNode toNode(String key, Object struct) {
        AltNode node = new AltNode(key);
        if (struct instanceof String) {
            addText(node, (String) struct);
            return node;
        }
        try {
            for (Field f : fields(struct.getClass())) {
                String name = f.getAnnotation(XMLElementName.class).value();
                Object value = f.get(struct);
                if (value instanceof List) {
                    for (Object item : (List<?>) value) {
                        node.addChild(toNode(name, item));
                    }
                } else if (value != null) {
                    addText(node.addChild(new AltNode(name)), String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return node;
    }

    private static void addText(AltNode node, String text) {
        if (text.length() > 0) {
            node.addChild(new AltNode(null, text, AltNode.ANxmltext));
        }
    }

    private static String text(AltNode node) {
        String text = node.getXmlContent();
        return text == null ? "" : text;
    }

    private static Object fromText(String text, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return Long.decode(text).intValue();
        }
        if (type == long.class || type == Long.class) {
            return Long.decode(text);
        }
        if (type == boolean.class || type == Boolean.class) {
            return text.equals("1") || text.equalsIgnoreCase("true");
        }
        return text;
    }

    /** The non-static @XMLElementName fields, superclass first, made accessible. */
    private static List<Field> fields(Class<?> klass) {
        List<Field> result = new ArrayList<Field>();
        if (klass.getSuperclass() != null) {
            result.addAll(fields(klass.getSuperclass()));
        }
        for (Field f : klass.getDeclaredFields()) {
            if (f.isAnnotationPresent(XMLElementName.class) && !Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                result.add(f);
            }
        }
        return result;
    }
}
