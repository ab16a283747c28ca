package com.spinytech.macore.a;

import com.spinytech.macore.f;

/**
 * Stand-in for the macore router's application logic: started by the application, it registers
 * providers with the router.
 */
public class a_2 {
    public f a;

    /** Called when the application is created. */
    public void a() {
    }
}
