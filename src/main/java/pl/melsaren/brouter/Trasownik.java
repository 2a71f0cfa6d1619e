/*
 * Runs one BRouter routing job and returns the result as a JSON string. The parallel longitude and
 * latitude arrays become named waypoints, the engine runs with a time limit, and the found track
 * is written out as points, distance in metres, time in seconds and ascent. Every failure,
 * including anything thrown, comes back as an object with a single "blad" message instead of an
 * exception.
 */
package pl.melsaren.brouter;

import btools.router.OsmNodeNamed;
import btools.router.OsmPathElement;
import btools.router.OsmTrack;
import btools.router.RoutingContext;
import btools.router.RoutingEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Trasownik {
    private Trasownik() {
    }

    /**
     * Escapes quotes and backslashes and turns control characters into spaces, so engine or
     * exception messages can sit inside a JSON string literal.
     */
    private static String esc(String s) {
        StringBuilder o = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '\"' || c == '\\') o.append('\\').append(c);
            else if (c < 0x20) o.append(' ');
            else o.append(c);
        }
        return o.toString();
    }

    /**
     * The arrays must have equal length and hold at least two points; maksMs is the engine time
     * limit in milliseconds.
     */
    public static String trasa(double[] lon, double[] lat, String mapyDir, String profilPlik, long maksMs) {
        try {
            if (lon == null || lat == null || lon.length < 2 || lon.length != lat.length) {
                return "{\"blad\":\"potrzebne co najmniej dwa punkty\"}";
            }
            File segmentDir = new File(mapyDir);
            if (!segmentDir.isDirectory()) return "{\"blad\":\"brak katalogu map\"}";
            if (!new File(profilPlik).isFile()) return "{\"blad\":\"brak profilu\"}";
            List<OsmNodeNamed> waypoints = new ArrayList<>();
            for (int i = 0; i < lon.length; i++) {
                OsmNodeNamed n = new OsmNodeNamed();
                // Three points, for example, are named from, via1, to.
                n.name = i == 0 ? "from" : (i == lon.length - 1 ? "to" : ("via" + i));
                // BRouter stores coordinates as non-negative microdegrees
                n.ilon = (int) Math.round(lon[i] * 1000000.0) + 180000000;
                // For example, latitude 52.25 becomes 52250000 + 90000000 = 142250000.
                n.ilat = (int) Math.round(lat[i] * 1000000.0) + 90000000;
                waypoints.add(n);
            }
            RoutingContext rc = new RoutingContext();
            rc.localFunction = profilPlik;
            RoutingEngine engine = new RoutingEngine(null, null, segmentDir, waypoints, rc);
            engine.quite = true;
            // A zero or negative limit is raised to 5000 ms, so the engine always gets at least
            // five seconds.
            engine.doRun(Math.max(5000L, maksMs));
            if (engine.getErrorMessage() != null) return "{\"blad\":\"" + esc(engine.getErrorMessage()) + "\"}";
            OsmTrack t = engine.getFoundTrack();
            if (t == null || t.nodes == null || t.nodes.size() < 2) return "{\"blad\":\"nie znaleziono trasy\"}";

            StringBuilder out = new StringBuilder(t.nodes.size() * 32 + 100);
            out.append("{\"punkty\":[");
            for (int i = 0; i < t.nodes.size(); i++) {
                OsmPathElement n = t.nodes.get(i);
                if (i > 0) out.append(',');
                // Locale.ROOT keeps the dot as the decimal separator whatever the device locale,
                // so the numbers stay valid JSON.
                out.append('[').append(String.format(Locale.ROOT, "%.6f,%.6f", (n.getILon() - 180000000) / 1000000.0, (n.getILat() - 90000000) / 1000000.0));
                // Short.MIN_VALUE marks a point without elevation data
                if (n.getSElev() != Short.MIN_VALUE) out.append(',').append(String.format(Locale.ROOT, "%.1f", n.getElev()));
                out.append(']');
            }
            out.append("],\"dystans_m\":").append(t.distance)
                    .append(",\"czas_s\":").append(t.getTotalSeconds())
                    .append(",\"w_gore_m\":").append(t.ascend)
                    .append('}');
            return out.toString();
        } catch (Throwable e) {
            // A null message falls back to the exception's simple class name.
            return "{\"blad\":\"" + esc(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName()) + "\"}";
        }
    }
}
