/*
 * Response type that adds no members to ResponseBase.
 */
package LorveTia;

class RestoreResponseBase extends ResponseBase {}
