/*
 * Abstract provider type that adds no members to ProviderBase.
 */
package LorveTia;

public abstract class AbstractProvider extends ProviderBase {

}
