package cdata.jdbc.googleapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/** The Directions table and the GetGeocode and GetDistance procedures. */
public class MapsTest extends StandInTest {
    @Test
    public void directionsGeocodeAndDistance() throws Exception {
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT Id, Distance, StepDistance FROM Directions WHERE StartAddress = 'Paris, France' AND EndAddress = 'Lyon, France'");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt("Id"));
            String distance = rs.getString("Distance");
            assertTrue(distance, distance.endsWith(" km"));
            // Directions and GetDistance must give the same Distance text for the same two
            // addresses, " km" suffix included.
            assertEquals(distance, first(st, "EXEC GetDistance Origins='Paris, France', Destinations='Lyon, France'", "Distance"));

            rs = st.executeQuery("EXEC GetGeocode Address='1600 Amphitheatre Parkway, Mountain View, CA 94043, USA'");
            assertTrue(rs.next());
            assertEquals("Mountain View", rs.getString("Locality"));
            assertEquals("1600 Amphitheatre Parkway", rs.getString("ThoroughFare"));
            // An address with no house number still fills ThoroughFare with the street name.
            assertEquals("Market Street", first(st, "EXEC GetGeocode Address='Market Street, San Francisco, CA, USA'", "ThoroughFare"));

            // An EndAddress alone is refused: Directions needs a StartAddress or a StartLocation.
            assertEquals("You must specify either a StartAddress or a StartLocation.", message(st, "SELECT * FROM Directions WHERE EndAddress = 'Lyon, France'"));
            assertEquals("You must specify an Address.", message(st, "EXEC GetGeocode"));
        }
    }
}
