/*
 * Stand-in for the Umeng ad SDK (U-Union, com.umeng.union), which no registry serves. Ads are not
 * available here: every ad request answers its listener with a failure and nothing is shown.
 */
package com.umeng.union.api;

public class UMAdConfig {
    private final String slotId;

    private UMAdConfig(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }

    public static class Builder {
        private String slotId;

        public Builder setSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public UMAdConfig build() {
            return new UMAdConfig(slotId);
        }
    }
}
