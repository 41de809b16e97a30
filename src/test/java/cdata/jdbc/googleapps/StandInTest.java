package cdata.jdbc.googleapps;

import static org.junit.Assert.fail;

import googlestub.GoogleStubServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Starts the Google stand-in for a test class and connects the driver to it. */
public abstract class StandInTest {
    static GoogleStubServer google;

    @BeforeClass
    public static void startGoogle() throws Exception {
        // Port 0 lets the OS pick a free port. The base URL is set before any connection, so the
        // driver sends its requests to the stub.
        google = GoogleStubServer.start(0);
        System.setProperty("googleapps.baseurl", google.baseUrl());
    }

    @AfterClass
    public static void stopGoogle() {
        google.stop();
    }

    static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:googleapps:OAuthAccessToken=test-token;Timeout=30");
    }

    /** The error a statement fails with. */
    static String message(Statement st, String sql) {
        try {
            st.execute(sql);
            fail("no error for " + sql);
        } catch (SQLException ex) {
            return ex.getMessage();
        }
        // Not reached, since fail throws; the return only satisfies the compiler.
        return null;
    }

    /** One column of every row. */
    static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<String>();
        while (rs.next()) values.add(rs.getString(name));
        return values;
    }

    /** The first row's value of a column, after the statement runs. */
    static String first(Statement st, String sql, String name) throws SQLException {
        ResultSet rs = st.executeQuery(sql);
        if (!rs.next()) fail("no row for " + sql);
        // Only the first row is read; the rest stay in the result set.
        return rs.getString(name);
    }

    /** The generated keys' Id of an INSERT. */
    static String insert(Statement st, String sql) throws SQLException {
        // The INSERT must affect exactly one row.
        if (st.executeUpdate(sql) != 1) fail("no row inserted by " + sql);
        ResultSet keys = st.getGeneratedKeys();
        if (!keys.next()) fail("no key for " + sql);
        return keys.getString("Id");
    }
}
