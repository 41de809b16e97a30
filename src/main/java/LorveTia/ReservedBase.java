/*
 * Subclasses AbstractSequence and declares no fields or methods of its own.
 */
package LorveTia;

class ReservedBase extends AbstractSequence {
}
