// Stand-in for Play Games v2's SnapshotContents: the bytes of an opened saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private final byte[] mData;

    SnapshotContents(byte[] data) {
        mData = data.clone();
    }

    public byte[] readFully() throws IOException {
        return mData.clone();
    }
}
