/*
 * Plain holder for a type, a value, an AttributeInfo and a multi-valued flag.
 */
package LorveTia;

class DnRdnEntry {
    String type = "";
    String value = "";
    AttributeInfo info = null;
    boolean multiValued = false;
}
