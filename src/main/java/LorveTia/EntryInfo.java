package LorveTia;

/**
 * No fields or methods; an instance carries no state of its own.
 */
public class EntryInfo {
}
