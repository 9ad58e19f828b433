/*
 * Stores ArrayElement objects in an Array and keeps a typed reference to the same backing array
 * that setElements hands to the base class. copy makes this array match another one element by
 * element. It copies into existing element objects of the same class and clones the rest, while
 * copyElements fills each slot with the source element's duplicate. clone builds an empty array of
 * the same element class and copies into it.
 */
package com.quavivan.util;

public class ElementArray extends Array {
    protected ArrayElement[] elements;

    protected void setElements(Element2[] elements) {
        super.setElements(elements);
        // The cast needs an array created as ArrayElement[] or a subtype; any other array throws
        // ClassCastException.
        this.elements = (ArrayElement[]) elements;
    }

    public Copyable clone(CopyInfo copyinfo) {
        ElementArray clone = new ElementArray(getElementClass());
        clone.copy(this, copyinfo);
        return clone;
    }

    public ElementArray(Class element_class) {
        super(element_class);
    }

    public void copy(Copyable o, CopyInfo copyinfo) {
        ElementArray other = (ElementArray) o;
        if (other.count != 0) {
            // The backing array is replaced only when its length differs from the source's. When
            // the lengths match, slots past other.count keep whatever they held.
            if (elements == null || elements.length != other.elements.length)
                setElements(newArray(other.elements.length));
            // count doubles as the loop index, so it ends equal to other.count.
            for (count = 0; count < other.count; ++count) {
                ArrayElement element = other.elements[count];
                if (element == null)
                    elements[count] = null;
                else if (copyinfo != null && copyinfo.isUndo())
                    elements[count] = (ArrayElement) element.clone(copyinfo);
                else {
                    // Outside undo copies, the source element is prepared first and then copied
                    // into an existing element of the same class. Undo copies, handled just above,
                    // always get fresh clones.
                    other.prepareElement(element, count);
                    ArrayElement existing = elements[count];
                    if (existing == null || existing.getClass() != element.getClass())
                        elements[count] = (ArrayElement) element.clone(copyinfo);
                    else
                        elements[count].copy(element, copyinfo);
                }
            }
        } else
            clear();
    }

    public void copyElements(Array o, CopyInfo copyinfo) {
        ElementArray other = (ElementArray) o;
        // setSize brings count to the source's count; the slots are then filled from the last
        // index down to 0.
        setSize(o.count, false);
        for (int i = count; --i >= 0; )
            elements[i] = other.elements[i].duplicate(copyinfo);
    }
}
