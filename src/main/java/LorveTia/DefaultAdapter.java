package LorveTia;

/**
 * Adds nothing to AdapterBase.
 */
class DefaultAdapter extends ObjectIdentifierElement {}
