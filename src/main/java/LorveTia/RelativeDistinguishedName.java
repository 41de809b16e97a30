package LorveTia;

/**
 * Adds nothing of its own to Rdn.
 */
class RelativeDistinguishedName extends Rdn {
}
