/*
 * User profile fields with empty-string defaults. initData resets everything and stamps both
 * creation and modification time.
 */
package com.quanotra.mih.Models.Data;

import java.sql.Timestamp;
import java.util.Date;

public class UserInfo {
    public Timestamp         createTime;
    public Timestamp         lastModifiedTime;
    public long              userId;
    public String            name = "";
    public String            mioAccessToken = "";
    public String            fbAccessToken = "";
    public AccountInfo       accountInfo;
    public String            gender;
    public Timestamp         birthday;

    /**
     * Both timestamps come from one Date, so they are equal right after this. The account info is
     * a fresh object, userId is 0 and birthday is null.
     */
    public void initData() {
        accountInfo = new AccountInfo();
        userId = 0;
        name = "";
        mioAccessToken = "";
        fbAccessToken = "";

        gender = "";
        birthday = null;

        Date now = new Date();
        createTime = new Timestamp(now.getTime());
        lastModifiedTime = new Timestamp(now.getTime());
    }
}
