/*
 * Result whose nested Data carries the account fields. The outer code and AppToken come from
 * BaseResult, while Data declares its own code and AppToken, so each pair is two separate fields.
 */
package com.dranezo.model;

public class User extends BaseResult {
    /**
     * Null until assigned; no Data instance is created by default.
     */
    public Data data;

    public static class Data {
        public String code;
        public String userId;
        public String userName;
        public String userPasswd;
        public String phone;
        public String email;
        public String headPicture;
        public String sex;
        public String age;
        public String fullAddress;
        public String AppToken;
        public String status;
        public String point;
        public String level;
        public String createTime;

        public String areaId;
        public String CheckPoints;
        public String IntegralCost;
        public String orderSum;
    }
}
