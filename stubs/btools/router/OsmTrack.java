// Stand-in for the BRouter engine (not served by any registry): a found track.
package btools.router;

import java.util.ArrayList;
import java.util.List;

public class OsmTrack {
    public List<OsmPathElement> nodes = new ArrayList<>();
    /** Metres. */
    public int distance;
    /** Metres climbed. */
    public int ascend;
    int totalSeconds;

    public int getTotalSeconds() {
        return totalSeconds;
    }
}
