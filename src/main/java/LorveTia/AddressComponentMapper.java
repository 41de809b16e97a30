/*
 * Copies address values from plain keys in a SettingsStore to renamed keys, for example
 * country_code to CountryCode and lat_north to LatitudeNorth. Each copy happens only when the
 * source value is not empty. After each copy, the key with the ggl: prefix is removed and the
 * plain source key is kept. ThoroughFare is built from two sources in order: street_number first,
 * then route.
 */
package LorveTia;

public class AddressComponentMapper  extends ResultMapper {

    @Override
    protected void mapFields(SettingsStore comp) throws OperationException {

        // An empty source value is skipped, so it never overwrites a target value that is already
        // in the store.
        if (!TextUtil.isEmpty(comp.get("area_level_1"))) {
            comp.set("area", comp.get("area_level_1"));
            comp.remove("ggl:area_level_1");
        }

        if (!TextUtil.isEmpty(comp.get("country_code"))) {
            comp.set("CountryCode", comp.get("country_code"));
            comp.remove("ggl:country_code");
        }

        if (!TextUtil.isEmpty(comp.get("country_name"))) {
            comp.set("CountryName", comp.get("country_name"));
            comp.remove("ggl:country_name");
        }

        if (!TextUtil.isEmpty(comp.get("lat_north"))) {
            comp.set("LatitudeNorth", comp.get("lat_north"));
            comp.remove("ggl:lat_north");
        }

        if (!TextUtil.isEmpty(comp.get("lat_south"))) {
            comp.set("LatitudeSouth", comp.get("lat_south"));
            comp.remove("ggl:lat_south");
        }

        if (!TextUtil.isEmpty(comp.get("lon_east"))) {
            comp.set("LongitudeEast", comp.get("lon_east"));
            comp.remove("ggl:lon_east");
        }

        if (!TextUtil.isEmpty(comp.get("lon_west"))) {
            comp.set("LongitudeWest", comp.get("lon_west"));
            comp.remove("ggl:lon_west");
        }

        if (!TextUtil.isEmpty(comp.get("postal_code"))) {
            comp.set("PostalCode", comp.get("postal_code"));
            comp.remove("ggl:postal_code");
        }

        // This block must run before the route block. If street_number is empty, any earlier
        // ThoroughFare is kept, and route is appended to it.
        if (!TextUtil.isEmpty(comp.get("street_number"))) {
            // The street number seeds ThoroughFare, and route is then appended after a space.
            comp.set("ThoroughFare", comp.get("street_number"));
            comp.remove("ggl:street_number");
        }

        // With street_number "12" and route "High St", ThoroughFare becomes "12 High St".
        if (!TextUtil.isEmpty(comp.get("route"))) {
            // If there is no street number, ThoroughFare is the route alone.
            comp.set("ThoroughFare", (TextUtil.isEmpty(comp.get("ThoroughFare")) ? "" : comp.get("ThoroughFare") + " ") + comp.get("route"));
            comp.remove("ggl:route");
        }
    }
}
