// Stand-in for the Play in-app review's ReviewInfo: the token a review request gives and the
// review flow takes.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
