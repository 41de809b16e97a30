package LorveTia;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Enumeration over an Iterator.
 */
final class IteratorEnumeration implements Enumeration {
    private final Iterator iterator;

    IteratorEnumeration(Iterator iterator) {
        this.iterator = iterator;
    }

    public boolean hasMoreElements() {
        return iterator.hasNext();
    }

    /**
     * Goes past the end just as the iterator does: after the last element, next throws
     * NoSuchElementException.
     */
    public Object nextElement() {
        return iterator.next();
    }
}
