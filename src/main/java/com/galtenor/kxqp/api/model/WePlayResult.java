package com.galtenor.kxqp.api.model;

/**
 * Result of the home tab's play-together check; the home view model only hands it to observers.
 */
public class WePlayResult {
}
