/*
 * Holds a picked item's text grouped by section, each section mapping an integer id to an ordered
 * list of strings. The constructor gives every one of the four sections an empty map, so the add
 * methods can fetch a section without a null check, and each add appends to the list for its id.
 */
package app.ui.picking;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class Descriptions {
    /**
     * The inner HashMap keeps no id order, while each list keeps insertion order and may hold
     * duplicate strings.
     */
    public final Map<Section,Map<Integer, ArrayList<String>>> sections;
    public String label;
    public boolean initialized, visible;
    public Descriptions() {
        sections = new EnumMap<>(Section.class);
        sections.put(Section.TITLE, new HashMap<>());
        sections.put(Section.SUBTITLE, new HashMap<>());
        sections.put(Section.DESCRIPTION, new HashMap<>());
        sections.put(Section.DETAILS, new HashMap<>());
        // Only the constructor sets initialized; visible starts false.
        initialized = true;
    }
    public void addDescription(final int id, final String value) {
        final Map<Integer, ArrayList<String>> s = this.sections.get(Section.DESCRIPTION);
        ArrayList<String> l = s.get(id);
        // An id seen for the first time gets a new list, which the put below stores:
        // addDescription(3, "a") then addDescription(3, "b") leaves id 3 mapped to [a, b].
        if ( l == null ) { l = new ArrayList<>(); }
        l.add(value);
        s.put(Integer.valueOf(id), l);
        this.sections.put(Section.DESCRIPTION, s);
    }
    public void addDetail(final int id, final String value) {
        final Map<Integer, ArrayList<String>> s = this.sections.get(Section.DETAILS);
        ArrayList<String> l = s.get(id);
        if ( l == null ) { l = new ArrayList<>(); }
        l.add(value);
        s.put(Integer.valueOf(id), l);
        this.sections.put(Section.DETAILS, s);
    }
    public void addTitle(final int id, final String value) {
        final Map<Integer, ArrayList<String>> s = this.sections.get(Section.TITLE);
        ArrayList<String> l = s.get(id);
        if ( l == null ) { l = new ArrayList<>(); }
        l.add(value);
        s.put(Integer.valueOf(id), l);
        this.sections.put(Section.TITLE, s);
    }

    /**
     * SUBTITLE gets an empty map in the constructor, though no add method here fills it.
     */
    public enum Section {
        TITLE,
        SUBTITLE,
        DESCRIPTION,
        DETAILS
    }
}
