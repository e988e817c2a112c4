/* Stand-in for the PAX terminal's DAL (a device): only the members this app calls. */
package com.pax.dal.entity;

/** The tracks of a swiped card; bit 0x01, 0x02, 0x04 of the result code marks track 1, 2, 3. */
public class TrackData {
    private final int resultCode;
    private final String track1;
    private final String track2;
    private final String track3;

    public TrackData(int resultCode, String track1, String track2, String track3) {
        this.resultCode = resultCode;
        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }
}
