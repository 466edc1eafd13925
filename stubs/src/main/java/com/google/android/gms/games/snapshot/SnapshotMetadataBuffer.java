// Stand-in for Play Games v2's SnapshotMetadataBuffer: the game only declares a field of this
// type, so nothing of it is called.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataBuffer {
}
