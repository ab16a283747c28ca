package com.spinytech.macore;

import java.util.HashMap;

/**
 * Stand-in for the macore router's provider: registers its actions by name when created.
 */
public abstract class g {
    private final HashMap<String, d> actions = new HashMap<>();

    public g() {
        a();
    }

    /** Registers the provider's actions. */
    protected abstract void a();

    protected void a(String actionName, d action) {
        actions.put(actionName, action);
    }

    public d find(String actionName) {
        return actions.get(actionName);
    }
}
