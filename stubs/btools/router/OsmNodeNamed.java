// Stand-in for the BRouter engine (not served by any registry): a named waypoint, in BRouter's
// non-negative microdegrees (lon + 180, lat + 90).
package btools.router;

public class OsmNodeNamed {
    public String name;
    public int ilon;
    public int ilat;
}
