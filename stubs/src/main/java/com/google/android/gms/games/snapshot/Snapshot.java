// Stand-in for Play Games v2's Snapshot: an opened saved game.
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotContents mContents;

    public Snapshot(byte[] data) {
        mContents = new SnapshotContents(data);
    }

    public SnapshotContents getSnapshotContents() {
        return mContents;
    }
}
