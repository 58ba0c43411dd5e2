package com.galtenor.kxqp.gs.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The compliance switches of SwitchConfig under the names the screens ask for, and listeners
 * told when the pulled switches change.
 */
public class ComplianceManager {

    private static volatile ComplianceManager instance;

    private final SwitchConfig config;
    private final Map<ConnectionListener, SwitchConfig.SwitchChangeListener> listeners = new HashMap<>();

    private ComplianceManager(Context context) {
        config = SwitchConfig.getInstance(context.getApplicationContext());
    }

    public static ComplianceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ComplianceManager.class) {
                if (instance == null) {
                    instance = new ComplianceManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Told when the switches change. Callers override one of the names; each default passes the
     * call on to the next.
     */
    public abstract static class ConnectionListener {
        public void onChanged() {
            onConnectionChanged();
        }

        public void onConnectionChanged() {
            onStateChanged();
        }

        public void onStateChanged() {
        }
    }

    public synchronized void addListener(final ConnectionListener listener) {
        if (listener == null || listeners.containsKey(listener)) {
            return;
        }
        SwitchConfig.SwitchChangeListener adapter = new SwitchConfig.SwitchChangeListener() {
            @Override
            public void onSwitchChanged() {
                listener.onChanged();
            }
        };
        listeners.put(listener, adapter);
        config.addSwitchListener(adapter);
    }

    public synchronized void removeListener(ConnectionListener listener) {
        SwitchConfig.SwitchChangeListener adapter = listeners.remove(listener);
        if (adapter != null) {
            config.removeSwitchListener(adapter);
        }
    }

    public void addConnectionListener(ConnectionListener listener) {
        addListener(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        removeListener(listener);
    }

    // The master switch: online features (search, guides, account area) are allowed.

    public boolean isAgreed() {
        return config.isSwitcherEnabled();
    }

    public boolean isAllowed() {
        return config.isSwitcherEnabled();
    }

    public boolean isCompliant() {
        return config.isSwitcherEnabled();
    }

    public boolean isFeatureEnabled() {
        return config.isSwitcherEnabled();
    }

    public boolean needsCheck() {
        return config.isSwitcherEnabled();
    }

    // Compliance mode: lists show the compliance notice instead of content.

    public boolean isComplianceMode() {
        return config.isComplianceEnabled();
    }

    public boolean isConnected() {
        return config.isComplianceNoticeEnabled();
    }

    // The import/uninstall notice.

    public boolean isRestricted() {
        return config.isDeleteImportEnabled();
    }

    public boolean shouldShowPrivacyNotice() {
        return config.isDeleteImportEnabled();
    }

    public boolean isGmsEnabled() {
        return config.isGoogleFwEnabled();
    }

    public boolean isShowing() {
        return config.isComplianceEnabled();
    }

    /**
     * Whether the user's region allows the entry (the "not a restricted-area user" switch).
     */
    public boolean isEnabledForRegion() {
        return config.isNotShUserEnabled();
    }
}
