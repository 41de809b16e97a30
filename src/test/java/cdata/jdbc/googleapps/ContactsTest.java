package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The Contacts and ContactGroups tables, against the Google stand-in. */
public class ContactsTest extends StandInTest {
    @Test
    public void contactsAndGroups() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            String group = insert(st, "INSERT INTO ContactGroups (Group) VALUES ('Climbing club')");
            PreparedStatement ps = conn.prepareStatement("INSERT INTO Contacts (FirstName, LastName, HomeEmailAddresses, Groups) VALUES (?, ?, ?, ?)");
            ps.setString(1, "Ada");
            ps.setString(2, "Lovelace");
            // Several addresses go into one column, separated by "; ", and read back in the same
            // form.
            ps.setString(3, "ada@home.example; ada2@home.example");
            ps.setString(4, group);
            assertEquals(1, ps.executeUpdate());
            // ada stays null if no key comes back, and the WHERE clauses below then match nothing.
            String ada = ps.getGeneratedKeys().next() ? ps.getGeneratedKeys().getString("Id") : null;
            insert(st, "INSERT INTO Contacts (Fullname) VALUES ('Charles Babbage')");

            String byId = " WHERE Id = '" + ada + "'";
            assertEquals("ada@home.example; ada2@home.example", first(st, "SELECT HomeEmailAddresses FROM Contacts" + byId, "HomeEmailAddresses"));
            assertEquals(1, st.executeUpdate("UPDATE Contacts SET FirstName = 'Augusta Ada'" + byId));
            // Fullname is derived, so changing FirstName alone changes it.
            assertEquals("Augusta Ada Lovelace", first(st, "SELECT Fullname FROM Contacts" + byId, "Fullname"));
            assertEquals(1, st.executeUpdate("UPDATE ContactGroups SET Group = 'Climbing friends' WHERE Id = '" + group + "'"));
            assertEquals("Climbing friends", first(st, "SELECT Group FROM ContactGroups WHERE Id = '" + group + "'", "Group"));
            assertEquals(1, st.executeUpdate("DELETE FROM Contacts" + byId));
            List<String> names = column(st.executeQuery("SELECT Fullname FROM Contacts"), "Fullname");
            assertTrue(names.contains("Charles Babbage") && !names.contains("Augusta Ada Lovelace"));
            assertEquals(1, st.executeUpdate("DELETE FROM ContactGroups WHERE Id = '" + group + "'"));
            assertFalse(column(st.executeQuery("SELECT Group FROM ContactGroups"), "Group").contains("Climbing friends"));
        }
    }

    @Test
    public void orKeepsTheRowsOfEachSide() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            insert(st, "INSERT INTO Contacts (Fullname) VALUES ('Ada Lovelace')");
            insert(st, "INSERT INTO Contacts (Fullname) VALUES ('Alan Turing')");
            // OR keeps the rows matching either side, in the order they were inserted.
            assertEquals(Arrays.asList("Ada Lovelace", "Alan Turing"), column(st.executeQuery(
                    "SELECT Fullname FROM Contacts WHERE Fullname = 'Ada Lovelace' OR Fullname = 'Alan Turing'"), "Fullname"));
        }
    }

    @Test
    public void groupFoundByItsName() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            String go = insert(st, "INSERT INTO ContactGroups (Group) VALUES ('Go')");
            assertEquals(go, first(st, "SELECT Id FROM ContactGroups WHERE Group = 'Go'", "Id"));
        }
    }

    @Test
    public void pagingAndChecks() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            for (String name : new String[] { "One", "Two", "Three" }) insert(st, "INSERT INTO Contacts (FirstName) VALUES ('" + name + "')");
            // MaxResults sets the page size, not a limit: all three rows still come back.
            assertEquals(3, column(st.executeQuery("SELECT Id FROM Contacts WHERE MaxResults = '2'"), "Id").size());
            // MaxItems caps the total number of rows, whatever the page size.
            assertEquals(2, column(st.executeQuery("SELECT Id FROM Contacts WHERE MaxResults = '1' AND MaxItems = '2'"), "Id").size());
            assertEquals("You must specify the same number of values for both CustomEmailAddressTypes and CustomEmailAddresses.",
                    message(st, "INSERT INTO Contacts (FirstName, CustomEmailAddressTypes) VALUES ('x', 'Other')"));
            assertEquals("The Group (the title of the contact group) must be specified.", message(st, "INSERT INTO ContactGroups (SystemGroup) VALUES ('x')"));
            // A contact can be deleted only by Id; a filter on another column is refused.
            assertEquals("The edit link (Id) of the contact must be specified.", message(st, "DELETE FROM Contacts WHERE FirstName = 'One'"));
        }
    }
}
