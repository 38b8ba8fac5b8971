/*
 * A plain holder for the account's email, login ID, password and user name. Each field is read and
 * written only through its own getter and setter, with no checks or defaults, so unset fields stay
 * null.
 */
package com.evsabex.ismartandroid2;

/**
 * The logged-in account.
 */
public class iSmartUser {
    private String email;
    /**
     * Nothing here ties loginID, email and userName together; each can differ or be null on its
     * own.
     */
    private String loginID;
    private String password;
    private String userName;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
