package com.galtenor.kxqp.bean;

/**
 * The answer to an invite-award request; no caller reads its fields.
 */
public class InviteAward {
}
