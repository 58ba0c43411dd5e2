package io.github.prototypez.service.adModule.bean;

/**
 * Result of the ad module's check whether an ad may be shown now.
 */
public class AdCheckDisplayResult {
}
