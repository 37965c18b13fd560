import java.util.Vector;

// The game's list: a Vector whose element count stands in the public field size;
// script lines are ObjectLists of Strings, read back with getInt, getString and getBool.
public final class ObjectList {

    /**
     * Must equal the Vector's element count. Each mutator updates it only after the Vector call
     * succeeds, so a call that throws leaves it unchanged.
     */
    public int size;
    private final Vector items = new Vector();

    public final void add(Object item) {
        items.addElement(item);
        size++;
    }

    public final void insert(Object item, int index) {
        items.insertElementAt(item, index);
        size++;
    }

    // null for an index outside the list (a removed actor's index is -1)
    public final Object get(int index) {
        return index < 0 || index >= size ? null : items.elementAt(index);
    }

    public final void remove(int index) {
        items.removeElementAt(index);
        size--;
    }

    public final void clear() {
        items.removeAllElements();
        size = 0;
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    /**
     * Shallow: the new list holds the same element references.
     */
    public final ObjectList copy() {
        ObjectList list = new ObjectList();
        for (int i = 0; i < size; i++) {
            list.add(items.elementAt(i));
        }
        return list;
    }

    /**
     * The array must have room for size elements, or Vector.copyInto throws.
     */
    public final void toArray(Object[] array) {
        items.copyInto(array);
    }

    // a missing argument reads as "" (the script engine compares it with != "")
    public final String getString(int index) {
        return index < size ? (String) items.elementAt(index) : "";
    }

    public final int getInt(int index) {
        return index < size ? Integer.parseInt(getString(index)) : 0;
    }

    public final boolean getBool(int index) {
        String value = getString(index);
        // Only "1" and "true" count; a missing argument ("") reads as false.
        return value.equals("1") || value.equals("true");
    }
}
