// Stand-in for the BRouter engine (not served by any registry), a small working replacement: it routes
// in straight legs through the waypoints, measures them on the great circle, times them at a fixed
// speed, knows no elevation, and fails when the maps folder lacks the segment file (5°x5° tile, named
// like E20_N50.rd5) of a waypoint.
package btools.router;

import java.io.File;
import java.util.List;

public class RoutingEngine {
    static final double EARTH_RADIUS_M = 6371000.0;
    static final double SPEED_M_S = 50 / 3.6;

    private final File segmentDir;
    private final List<OsmNodeNamed> waypoints;
    private OsmTrack foundTrack;
    private String errorMessage;
    public boolean quite;

    public RoutingEngine(String outfileBase, String logfileBase, File segmentDir, List<OsmNodeNamed> waypoints,
                         RoutingContext rc) {
        this.segmentDir = segmentDir;
        this.waypoints = waypoints;
    }

    static String tileName(OsmNodeNamed n) {
        int lon = n.ilon / 5000000 * 5 - 180;
        int lat = n.ilat / 5000000 * 5 - 90;
        return (lon < 0 ? "W" + -lon : "E" + lon) + "_" + (lat < 0 ? "S" + -lat : "N" + lat) + ".rd5";
    }

    private static double metres(OsmNodeNamed a, OsmNodeNamed b) {
        double lat1 = Math.toRadians((a.ilat - 90000000) / 1e6), lat2 = Math.toRadians((b.ilat - 90000000) / 1e6);
        double dLat = lat2 - lat1, dLon = Math.toRadians((b.ilon - a.ilon) / 1e6);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    public void doRun(long maxRunningTime) {
        OsmTrack track = new OsmTrack();
        double total = 0;
        for (int i = 0; i < waypoints.size(); i++) {
            OsmNodeNamed n = waypoints.get(i);
            if (!new File(segmentDir, tileName(n)).isFile()) {
                errorMessage = "datafile " + tileName(n) + " not found";
                return;
            }
            if (i > 0) total += metres(waypoints.get(i - 1), n);
            track.nodes.add(new OsmPathElement(n.ilon, n.ilat, Short.MIN_VALUE));
        }
        track.distance = (int) Math.round(total);
        track.totalSeconds = (int) Math.round(total / SPEED_M_S);
        foundTrack = track;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public OsmTrack getFoundTrack() {
        return foundTrack;
    }
}
