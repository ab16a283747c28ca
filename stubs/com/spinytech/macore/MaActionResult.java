package com.spinytech.macore;

/**
 * Stand-in for the macore router's action result: a code (0 when the action ran).
 */
public class MaActionResult {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NOT_IMPLEMENTED = 1;
    public static final int CODE_PROVIDER_NOT_FOUND = 2;
    public static final int CODE_ACTION_NOT_FOUND = 3;

    public final int code;

    public MaActionResult(int code) {
        this.code = code;
    }
}
