// Stand-in for the BRouter engine (not served by any registry): one point of a found track.
package btools.router;

public class OsmPathElement {
    private final int ilon;
    private final int ilat;
    private final short selev;

    OsmPathElement(int ilon, int ilat, short selev) {
        this.ilon = ilon;
        this.ilat = ilat;
        this.selev = selev;
    }

    public int getILon() {
        return ilon;
    }

    public int getILat() {
        return ilat;
    }

    /** Elevation in metres, or Short.MIN_VALUE when unknown. */
    public short getSElev() {
        return selev;
    }

    public double getElev() {
        return selev;
    }
}
