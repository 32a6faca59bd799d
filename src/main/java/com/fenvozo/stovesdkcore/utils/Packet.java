package com.fenvozo.stovesdkcore.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 요청 아이디 발급
 */
public class Packet {

    private static final AtomicLong sequence = new AtomicLong(System.currentTimeMillis());

    /**
     * Each call returns a new request id, unique within the process.
     */
    public static String nextID() {
        return String.valueOf(sequence.incrementAndGet());
    }
}
