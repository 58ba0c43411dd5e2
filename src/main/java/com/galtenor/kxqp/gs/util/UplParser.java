package com.galtenor.kxqp.gs.util;

/**
 * The update-answer parser under the name UpdateAssistanceHelper imports; UpdateInfoParser holds it.
 */
public class UplParser extends UpdateInfoParser {
}
