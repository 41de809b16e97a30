/*
 * Combines ResourceHandlerBase and ResourceHandlerExtension into one type without adding members.
 */
package LorveTia;

public interface ResourceHandler extends ResourceHandlerBase, ResourceHandlerExtension {

}
