/*
 * Array-backed LIFO of ints that starts with 16 slots and doubles its capacity when full.
 */
package LorveTia;

/**
 * Growable stack of integers.
 */
class IntStack {
    private int[] elements = new int[16];
    private int capacity = 16;
    private int count = 0;

    public void clear() {
        // Only the count is reset, and the grown array is kept.
        count = 0;
    }

    public void push(int value) {
        // The array grows right after the push that fills it, so a free slot always exists for the
        // next push. The 16th push raises the capacity to 32.
        elements[count++] = value;
        if (count == capacity) {
            capacity *= 2;
            int[] newdata = new int[capacity];
            System.arraycopy(elements, 0, newdata, 0, count);
            elements = newdata;
        }
    }

    public int pop() {
        // Popping an empty stack reads index -1 and throws ArrayIndexOutOfBoundsException, and
        // peek does the same.
        return elements[--count];
    }

    // Get the topmost element without removing it
    public int peek() {
        return elements[count - 1];
    }

    public int size() {
        return count;
    }
}
