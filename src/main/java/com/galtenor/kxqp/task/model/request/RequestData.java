package com.galtenor.kxqp.task.model.request;

/**
 * Base of the store's request bodies, which are sent as JSON.
 */
public class RequestData {
}
