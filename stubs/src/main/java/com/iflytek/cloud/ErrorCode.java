package com.iflytek.cloud;

/**
 * Stand-in for the speech SDK's error codes.
 */
public class ErrorCode {
    public static final int SUCCESS = 0;
    /** listening ended with no speech heard */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
