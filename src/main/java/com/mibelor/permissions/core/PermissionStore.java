package com.mibelor.permissions.core;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The permissions the app's manifest declares.
 */
public final class PermissionStore {
    private final Set<String> declared;

    public PermissionStore(String[] declared) {
        this.declared = new HashSet<>();
        if (declared != null) {
            Collections.addAll(this.declared, declared);
        }
    }

    public boolean isDeclared(String permission) {
        return declared.contains(permission);
    }
}
