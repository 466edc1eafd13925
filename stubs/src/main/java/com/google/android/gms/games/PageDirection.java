// Stand-in for Play Games v2's PageDirection: which way loadMoreScores extends a page.
package com.google.android.gms.games;

public final class PageDirection {
    public static final int NEXT = 0;

    private PageDirection() {
    }
}
