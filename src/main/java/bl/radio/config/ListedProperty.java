/*
 * Maps a listedProperty element: a required name attribute and its property children inline, with
 * no wrapping element. The list starts empty, and getProperties returns the list itself, not a
 * copy.
 */
package bl.radio.config;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A named list of properties, such as "stations" or "categories".
 */
@Root(name = "listedProperty")
public class ListedProperty {

    @Attribute
    private String name;

    @ElementList(inline = true, required = false)
    private List<Property> properties = new ArrayList<Property>();

    public String getName() {
        return name;
    }

    public List<Property> getProperties() {
        return properties;
    }
}
