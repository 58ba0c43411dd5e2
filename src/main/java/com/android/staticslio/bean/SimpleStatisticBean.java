package com.android.staticslio.bean;

/** A statistics event that only carries an id and counters. */
public class SimpleStatisticBean extends StatisticBean {
}
