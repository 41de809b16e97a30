/*
 * Package-private class with no fields, methods or superclass other than Object.
 */
package LorveTia;

class EmptyMarker {
}
