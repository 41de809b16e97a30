/*
 * Joins the Codec and ServiceBase contracts into one interface type.
 */
package LorveTia;

public interface CombinedCodec extends Codec, ServiceBase { }
