package com.galtenor.kxqp.gs.appstore.model;

/**
 * The data of an upload answer that carries nothing beyond its code and message.
 */
public class ReponseResult {
}
