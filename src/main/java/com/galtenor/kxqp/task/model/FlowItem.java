package com.galtenor.kxqp.task.model;

/** The store's flow answer a market page may be handed; the goods list does nothing with it. */
public class FlowItem {
}
