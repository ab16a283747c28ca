package com.spinytech.macore.helper;

import com.spinytech.macore.MaActionResult;

/**
 * Stand-in helper of the macore router: the result of an action that ran.
 */
public class ActionResults {
    public static MaActionResult success() {
        return new MaActionResult(MaActionResult.CODE_SUCCESS);
    }
}
