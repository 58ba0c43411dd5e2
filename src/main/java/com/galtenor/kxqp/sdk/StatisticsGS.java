package com.galtenor.kxqp.sdk;

/**
 * Adds nothing of its own; inherits the constants and getProtocolVersion from StatisticsBase.
 */
public class StatisticsGS extends StatisticsBase {
}
