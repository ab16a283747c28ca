package com.spinytech.macore.router;

/**
 * Stand-in for the macore router's response: the code of the routed action's result, or of the
 * routing failure.
 */
public class d {
    private final int code;

    d(int code) {
        this.code = code;
    }

    public int b() {
        return code;
    }
}
