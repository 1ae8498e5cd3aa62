/*
 * Mutable holder, filled field by field through the setters after the no-argument constructor.
 * Every field starts as an empty string, so a getter returns "" rather than null for anything not
 * yet set, unless a setter was given null. There is no checking: id, mobile, email and kyc_status
 * are stored exactly as passed.
 */
package com.fennotro.data;

/**
 * The signed-in customer, built from the user-data reply and completed by GetUserData.
 */
public class User {
    private String id = "";
    private String fname = "";
    private String lname = "";
    private String mobile = "";
    private String type = "";
    private String email = "";
    private String business_name = "";
    private String kyc_status = "";

    public User() { }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getFname() { return fname; }
    public void setFname(String fname) { this.fname = fname; }
    public String getLname() { return lname; }
    public void setLname(String lname) { this.lname = lname; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getBusiness_name() { return business_name; }
    public void setBusiness_name(String business_name) { this.business_name = business_name; }
    public String getKyc_status() { return kyc_status; }
    public void setKyc_status(String kyc_status) { this.kyc_status = kyc_status; }
}
