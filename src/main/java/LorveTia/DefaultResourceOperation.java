/*
 * Subclasses ResourceBase without adding or overriding any members, inheriting its behavior
 * unchanged.
 */
package LorveTia;

public class DefaultResourceOperation extends ResourceBase
{

}
