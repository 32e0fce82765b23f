/*
 * Maps a property element: a required name, an optional value attribute and nested listedProperty
 * children inline, which is how a station entry holds its settings. setValue changes the value in
 * place; the tests flip a station's isEnabled this way and then restore it.
 */
package bl.radio.config;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A named value; a station entry holds its settings as a nested listed property instead.
 */
@Root(name = "property")
public class Property {

    @Attribute
    private String name;

    @Attribute(required = false)
    private String value;

    @ElementList(inline = true, required = false)
    private List<ListedProperty> list = new ArrayList<ListedProperty>();

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<ListedProperty> getList() {
        return list;
    }
}
