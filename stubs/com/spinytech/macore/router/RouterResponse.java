package com.spinytech.macore.router;

/**
 * Stand-in for the macore router's response: the code of the routed action's result, or of the
 * routing failure.
 */
public class RouterResponse {
    private final int code;

    RouterResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
