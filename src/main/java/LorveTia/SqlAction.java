package LorveTia;

/**
 * An operation that runs a stored procedure of a JDBC database through SqlActionRunner. The
 * procedure is named as the class is, without "Action": GetDeletedRowsAction runs GetDeletedRows.
 */
public abstract class SqlAction {
	String getProcedureName() {
		String name = getClass().getSimpleName();
		// 6 is the length of "Action"; a class named just "Action" gives "".
		return name.endsWith("Action") ? name.substring(0, name.length() - 6) : name;
	}
}
