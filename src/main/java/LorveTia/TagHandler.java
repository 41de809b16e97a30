package LorveTia;

/**
 * A script tag that the script engine runs with a handler of its own, such as rsb:cache.
 */
interface TagHandler {
}
