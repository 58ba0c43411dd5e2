package com.galtenor.kxqp.gs.acl.reward.event;

/**
 * Posted when the reward for watching an ad has been granted; its arrival alone is the signal.
 */
public class RewardCallbackResult {
}
