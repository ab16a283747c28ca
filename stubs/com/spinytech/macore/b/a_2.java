package com.spinytech.macore.b;

import com.spinytech.macore.e;

/**
 * Stand-in helper of the macore router: the result of an action that ran.
 */
public class a_2 {
    public static e a() {
        return new e(e.CODE_SUCCESS);
    }
}
