package LorveTia;

/**
 * What owns an ExpectSession.
 */
interface SessionOwner
{
}
