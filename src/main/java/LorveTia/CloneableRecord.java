package LorveTia;

/**
 * Base of plain value records that can be copied with clone().
 */
public class CloneableRecord implements Cloneable {
}
