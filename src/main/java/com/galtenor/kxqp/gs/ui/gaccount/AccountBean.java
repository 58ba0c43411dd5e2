/*
 * Holds one bought account: login, a name field that getPassword also returns, an assistant email,
 * a time, a type code, a success flag, first and last names, and a replace period. All values
 * except succeeded and first are fixed by the constructor. The first flag starts false, and
 * AccountAdapter sets it on entries carrying the newest time.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

public class AccountBean {
    private String account;
    private String name;
    private String assistEmail;
    /**
     * AccountAdapter sorts on this value and displays it through StringUtils.formatDate.
     */
    private long time;
    private int type;
    private boolean succeeded;
    private String firstName;
    private String lastName;
    public int replacePeriod;
    /**
     * This field is public, and it is also reachable through isFirst and setFirst.
     */
    public boolean first;

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Type 1 counts as single; every other value, including 0, does not.
     */
    public boolean isSingleType() {
        return type == 1;
    }

    /**
     * Note the argument order: replacePeriod comes before type, and first is not a parameter.
     */
    public AccountBean(String account, String name, String assistEmail, long time, boolean succeeded, String firstName, String lastName, int replacePeriod, int type) {
        this.account = account;
        this.name = name;
        this.assistEmail = assistEmail;
        this.time = time;
        this.succeeded = succeeded;
        this.firstName = firstName;
        this.lastName = lastName;
        this.replacePeriod = replacePeriod;
        this.type = type;
    }

    public void setSucceeded(boolean succeed) {
        succeeded = succeed;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public String getAccount(){
        return account;
    }

    public String getName(){
        return name;
    }

    // JsonUtil.parseGAccountList hands the server's "pwd" in as name.
    public String getPassword(){
        return name;
    }
    public long getTime(){
        return time;
    }
    public String getEmail(){
        return assistEmail;
    }

    @Override
    public String toString() {
        // The account and name are joined with no separator under the "name" label.
        return "AccountBean{" +
                "name='" + account + "" + name + '\'' +
                ", assist_email='" + assistEmail + '\'' +
                ", time=" + time +
                ", succecc=" + succeeded +
                ", first_name='" + firstName + '\'' +
                ", last_name='" + lastName + '\'' +
                ", is_replace_period=" + replacePeriod +
                ", first=" + first +
                '}';
    }
}
