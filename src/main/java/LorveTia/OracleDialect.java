/*
 * Supplies the SQL dialect settings for the driver named in DRIVER_CLASS: its type names,
 * parameter marker and feature flags. Double, long, short, byte and boolean types all map to
 * Number, date and timestamp both map to TIMESTAMP, and a BOOLEAN SQL type is mapped to INTEGER.
 * The instance buildSelect and buildRenameTable methods pass getQuoter() to static helpers that
 * take any IdentifierQuoter. The helper for selects wraps the query with a rownum filter when the
 * statement has a row limit.
 */
package LorveTia;

import java.sql.Types;

class OracleDialect extends BaseDialect {
    public static final String DRIVER_CLASS = "oracle.jdbc.OracleDriver";

    @Override
    public String getDriverName() {
        return DRIVER_CLASS;
    }

    @Override
    public String getDateTypeName() {
        return "TIMESTAMP";
    }

    @Override
    public String getTimestampTypeName() {
        return "TIMESTAMP";
    }

    @Override
    public String getDoubleTypeName() {
        return "Number";
    }

    @Override
    protected int getMaxNameLength() {
        return 31;
    }

    @Override
    public String getLongTypeName() {
        return "Number";
    }

    @Override
    public String getShortTypeName() {
        return "Number";
    }

    @Override
    public String getByteTypeName() {
        return "Number";
    }

    @Override
    public String getBooleanTypeName() {
        return "Number";
    }

    /**
     * The cutoff is strict, so a length of 4000 gives VARCHAR2(4000) and 4001 gives CLOB.
     */
    @Override
    public String getVarcharTypeName(int length) {
        if (length > 4000) {
            return "CLOB";
        }
        return "VARCHAR2(" + length + ")";
    }

    @Override
    public String getParameterMarker() {
        return ":";
    }

    @Override
    public boolean supportsBatch() {
        return true;
    }

    @Override
    public boolean supportsSequences() {
        return false;
    }

    @Override
    public boolean supportsIdentity() {
        return false;
    }

    @Override
    public boolean supportsCalendarTypes() {
        return false;
    }

    @Override
    public int mapSqlType(int type) {
        switch (type) {
            // BOOLEAN is reported as INTEGER, which fits the Number column type.
            case Types.BOOLEAN:
                return Types.INTEGER;
            default:
                return type;
        }
    }

    @Override
    protected BaseDialect createDialect() {
        return new OracleDialect();
    }

    @Override
    public String buildSelect(SqlStatement stmt) throws Exception {
        return buildSelect(stmt, getQuoter());
    }

    @Override
    public String buildRenameTable(String tableName, String newName) throws Exception {
        return buildRenameTable(tableName, newName, getQuoter());
    }

    /**
     * Both table names go through the quoter, so the quoting rules come from the IdentifierQuoter
     * passed in.
     */
    static String buildRenameTable(String tableName, String newName, IdentifierQuoter quoter) throws Exception {
        StringBuilder sql = new StringBuilder();
        sql.append("ALTER TABLE ");
        sql.append(quoter.quote(tableName));
        sql.append(" RENAME TO ");
        sql.append(quoter.quote(newName));
        return sql.toString();
    }

    /**
     * When there is no row limit, or its limit and offset are both zero or below, the plain
     * statement text is returned. Otherwise the statement goes into the {0} slot of the template
     * and a row_number condition into the {1} slot.
     */
    static String buildSelect(SqlStatement stmt, IdentifierQuoter quoter) throws Exception {
        RowLimit limit = stmt.getRowLimit();
        if (limit != null) {
            String sql = "SELECT * FROM ( SELECT sql.*, rownum row_number FROM ({0}) sql ) WHERE row_number {1}";
            // With both values set, the window is offset exclusive to limit plus offset inclusive.
            // For limit 10 and offset 20, this gives row_number > 20 and row_number <= 30.
            if (limit.limit > 0 && limit.offset > 0) {
                String condition = "> " + limit.offset + " and row_number <= " + (limit.limit + limit.offset);
                return StringUtils.substitute(sql, new String[]{stmt.toSql(quoter), condition});
            }
            if (limit.limit > 0 || limit.offset > 0) {
                // An offset alone keeps every row after it, and this check comes first, so a
                // positive offset with a zero limit never reaches the limit-only case.
                if (limit.offset > 0) {
                    String condition = "> " + limit.offset;
                    return StringUtils.substitute(sql, new String[]{stmt.toSql(quoter), condition});
                }
                if (limit.limit > 0) {
                    String condition = "<= " + limit.limit;
                    sql = StringUtils.substitute(sql, new String[]{stmt.toSql(quoter), condition});
                }
                return sql;
            }
        }
        return stmt.toSql(quoter);
    }
}
