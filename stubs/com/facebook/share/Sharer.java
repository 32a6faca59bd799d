package com.facebook.share;

// Stand-in for the Facebook SDK's share result type.

public interface Sharer {
    class Result {
    }
}
