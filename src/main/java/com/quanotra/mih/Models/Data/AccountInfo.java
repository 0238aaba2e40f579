/*
 * Plain holder for one account's sign-in and profile fields, filled and read by other classes.
 */
package com.quanotra.mih.Models.Data;

/**
 * The account a user signs in with: an email account or a Facebook one.
 */
public class AccountInfo {
    public enum ACCOUNT_TYPE {
        ACCOUNT_NONE,
        ACCOUNT_MIO,
        ACCOUNT_FACEBOOK
    }

    /**
     * ACCOUNT_NONE until a sign-in path sets a real type.
     */
    public ACCOUNT_TYPE accountType = ACCOUNT_TYPE.ACCOUNT_NONE;
    public String       customEmail = "";
    public String       password = "";
    public String       firstname = "";
    public String       lastname = "";
    public String       country = "";
    public String       socialNetworkID = "";
    /**
     * 1 once the sign-up steps are done, else 0.
     */
    public int          isSignUpCompleted = 0;
}
