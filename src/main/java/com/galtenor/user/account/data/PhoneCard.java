package com.galtenor.user.account.data;

/**
 * Reply of the SIM card check (apiservice/user/getsimmsg): the task id of the SIM login.
 */
public class PhoneCard {
    public String taskId;
}
