package LorveTia;

/**
 * The key a record writer starts with.
 */
class EcKey
{
}
