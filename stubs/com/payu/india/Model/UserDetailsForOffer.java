// Stand-in for the user part of an offer validation.
package com.payu.india.Model;

public class UserDetailsForOffer {
    public final String email, phoneNo, userToken;

    private UserDetailsForOffer(Builder b) { email = b.email; phoneNo = b.phoneNo; userToken = b.userToken; }

    public static class Builder {
        private String email, phoneNo, userToken;

        public Builder setEmail(String v) { email = v; return this; }
        public Builder setPhoneNo(String v) { phoneNo = v; return this; }
        public Builder setUserToken(String v) { userToken = v; return this; }
        public UserDetailsForOffer build() { return new UserDetailsForOffer(this); }
    }
}
