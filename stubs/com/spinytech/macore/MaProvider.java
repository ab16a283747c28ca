package com.spinytech.macore;

import java.util.HashMap;

/**
 * Stand-in for the macore router's provider: registers its actions by name when created.
 */
public abstract class MaProvider {
    private final HashMap<String, MaAction> actions = new HashMap<>();

    public MaProvider() {
        registerActions();
    }

    /** Registers the provider's actions. */
    protected abstract void registerActions();

    protected void registerAction(String actionName, MaAction action) {
        actions.put(actionName, action);
    }

    public MaAction find(String actionName) {
        return actions.get(actionName);
    }
}
