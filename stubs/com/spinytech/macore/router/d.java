package com.spinytech.macore.router;

/**
 * Stand-in for the macore router's response: the code of the routed action's result, or of the
 * routing failure.
 */
public class d {
    private final int code;
    private final String msg;

    d(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int b() {
        return code;
    }

    @Override
    public String toString() {
        return code + " " + msg;
    }
}
