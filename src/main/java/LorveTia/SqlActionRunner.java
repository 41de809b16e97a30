package LorveTia;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Runs a SqlAction's procedure on the database that a JDBC URL names. The inputs paramvalue give
 * its parameters in order, each typed by the paramtype at the same place (a script's xs:type,
 * string when none); each row the procedure answers is pushed with its columns as outputs.
 */
public class SqlActionRunner {
	public static void run(SqlAction action, ExecutionContext request, String connection) throws OperationException {
		// Checked first, so no statement is built for a missing connection.
		if (StringUtils.isEmpty(connection)) throw ErrorMessages.createException("SqlActionException", "The connection must be specified.");
		int count = request.getInputCount("paramvalue");
		StringBuffer call = new StringBuffer("{call " + action.getProcedureName() + "(");
		// With three paramvalue inputs the call is "{call Name(?, ?, ?)}"; with none it is "{call
		// Name()}".
		for (int i = 0; i < count; i++) call.append(i == 0 ? "?" : ", ?");
		// The statement and the connection are closed on every path, errors included.
		try (Connection db = DriverManager.getConnection(connection); CallableStatement cs = db.prepareCall(call + ")}")) {
			for (int i = 0; i < count; i++) {
				// JDBC parameter indexes start at 1; the paramtype at the same index picks the SQL
				// type.
				cs.setObject(i + 1, request.getInputAt("paramvalue", i), DriverResultSet.sqlType(request.getInputAt("paramtype", i)));
			}
			// false means the first result is an update count or nothing, so no rows are pushed.
			if (!cs.execute()) return;
			ResultSet rs = cs.getResultSet();
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				// Column labels are used, so aliases in the procedure name the outputs.
				for (int c = 1; c <= md.getColumnCount(); c++) request.setOutput(md.getColumnLabel(c), rs.getString(c));
				// Each row is pushed separately; only the first result set is read.
				request.finish();
			}
		} catch (SQLException ex) {
			throw ErrorMessages.createException("SqlActionException", ex.getMessage());
		}
	}
}
