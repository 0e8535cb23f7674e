/*
 * Holds an object's primary key as its ordered column names and, for each name found among the
 * object's attributes, that attribute.
 */
package sync.kony.com.syncv2library.Android.MetadataParser.Keys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;

/** The primary key of an object: the names in metadata's "key" and their attributes. */
public class PrimaryKey {

    private final List<String> primaryKeyNames;
    private final LinkedHashMap<String, ObjectAttribute> primaryKeyAttributes = new LinkedHashMap<>(4);

    public PrimaryKey(List<String> names, LinkedHashMap<String, ObjectAttribute> attributes) {
        // The names are copied; a name missing from attributes stays in the list but gets no
        // attribute, so e.g. names [id, code] with only id defined give two names and one
        // attribute.
        this.primaryKeyNames = new ArrayList<>(names);
        for (String name : names) {
            ObjectAttribute attribute = attributes.get(name);
            if (attribute != null) {
                primaryKeyAttributes.put(name, attribute);
            }
        }
    }

    public List<String> getPrimaryKeyNamesList() {
        return primaryKeyNames;
    }

    public Collection<ObjectAttribute> getPrimaryKeyAttributeSet() {
        return primaryKeyAttributes.values();
    }
}
