package LorveTia;

/**
 * Adds nothing to FileSizeFormatter; it exists only as a separate type name.
 */
public class DefaultOperation extends FileSizeFormatter {}
