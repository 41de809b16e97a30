package LorveTia;

/**
 * File access for JDK level 1, the same as level 2's.
 */
class LegacyImplementation extends MidImplementation
{
}
