package com.galtenor.kxqp.model;

/**
 * Base of the feedback request bodies. FeedbackRequestData carries every field the server
 * receives; Gson serializes the whole hierarchy, so this base adds none of its own.
 */
public class BaseFeedbackRequestData {
}
