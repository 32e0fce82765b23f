/*
 * Maps a properties element: a required name attribute, then property and listedProperty children
 * inline, each kind in its own list. Both lists start empty, and the getters return the lists
 * themselves, so changes go into this object.
 */
package bl.radio.config;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A section of rkConf.xml: its properties and its listed properties.
 */
@Root(name = "properties")
public class Properties {

    @Attribute
    private String name;

    @ElementList(inline = true, required = false)
    private List<Property> property = new ArrayList<Property>();

    @ElementList(inline = true, required = false)
    private List<ListedProperty> list = new ArrayList<ListedProperty>();

    public String getName() {
        return name;
    }

    public List<Property> getProperty() {
        return property;
    }

    public List<ListedProperty> getList() {
        return list;
    }
}
