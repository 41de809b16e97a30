/*
 * Combined Operation and RowReceiver type implemented by ContactsOperation.
 */
package LorveTia;

public interface ContactsService extends Operation, RowReceiver {
}
