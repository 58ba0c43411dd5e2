package com.galtenor.kxqp.task.model;

/**
 * The store page's user header as the store server sends it: the task visit id the goods pages
 * pass on as visit_id, the level (number and name) and the K coin and diamond balances.
 */
public class StoreUserInfo {
    public String taskInfoId;
    public String rankNum;
    public String rankName;
    public String kcoinNum;
    public String diamondNum;
}
