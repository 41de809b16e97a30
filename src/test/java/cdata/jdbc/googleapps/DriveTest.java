package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Test;

/** The GDrive and GDriveACL tables and the UploadDocument and DownloadDocument procedures. */
public class DriveTest extends StandInTest {
    @Test
    public void uploadListUpdateDownloadDelete() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            assertEquals("TRUE", first(st, "EXEC UploadDocument Title='a.txt', FileData='aGVsbG8=', Encoding='BASE64'", "Success"));
            String id = first(st, "SELECT Id FROM GDrive WHERE Query = 'title = ''a.txt'''", "Id");
            String byId = " WHERE Id = '" + id + "'";
            assertEquals("5", first(st, "SELECT Size FROM GDrive" + byId, "Size"));
            assertEquals(1, st.executeUpdate("UPDATE GDrive SET Title = 'b.txt', FileData = 'aGVsbG8gYWdhaW4=', Encoding = 'BASE64'" + byId));
            assertEquals("hello again", first(st, "EXEC DownloadDocument Id='" + id + "', Encoding='NONE'", "FileData"));
            assertEquals(1, st.executeUpdate("UPDATE GDrive SET Trashed = 'true'" + byId));
            assertEquals("True", first(st, "SELECT Trashed FROM GDrive" + byId, "Trashed"));
            assertEquals("You cannot make additional changes when trashing or restoring a resource.",
                    message(st, "UPDATE GDrive SET Trashed = 'false', Title = 'c.txt'" + byId));

            String resource = " WHERE ResourceId = '" + id + "'";
            st.executeUpdate("INSERT INTO GDriveACL (ResourceId, Role, Type, Value) VALUES ('" + id + "', 'READER', 'USER', 'bob@example.com')");
            assertEquals(Arrays.asList("owner", "reader"), column(st.executeQuery("SELECT Role FROM GDriveACL" + resource), "Role"));
            assertEquals("You must specify the ResourceId of the file or folder.", message(st, "SELECT * FROM GDriveACL"));

            assertEquals(1, st.executeUpdate("DELETE FROM GDrive" + byId));
            assertEquals("File not found: " + id, message(st, "SELECT * FROM GDrive" + byId));
            assertEquals("To add new files or folders, you must use the CreateFolder or UploadFile stored procedure.",
                    message(st, "INSERT INTO GDrive (Title) VALUES ('new.txt')"));
        }
    }
}
