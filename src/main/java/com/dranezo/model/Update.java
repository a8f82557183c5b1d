/*
 * Holds version details in a nested UpdateModel reached through data. UpdateModel keeps its six
 * fields private behind getters and setters, unlike the public-field models beside it.
 */
package com.dranezo.model;

public class Update {

    /**
     * Null until assigned, so readers must check it before calling any UpdateModel accessor.
     */
    public UpdateModel data;

    // 版本
    public static class UpdateModel {
        /**
         * Starts at 0, so getApp_vesion returns 0 until setApp_vesion is called.
         */
        private int App_vesion = 0; // 版本号
        private String App_url; // 版本文件路径
        private String App_name; // 版本名称
        private String App_updatecontent; // 版本更新内容
        private String App_desc; // 版本描述
        private String App_requst; // 版本要求

        public int getApp_vesion() {
            return App_vesion;
        }

        public void setApp_vesion(int app_vesion) {
            App_vesion = app_vesion;
        }

        public String getApp_url() {
            return App_url;
        }

        public void setApp_url(String app_url) {
            App_url = app_url;
        }

        public String getApp_updatecontent() {
            return App_updatecontent;
        }

        public void setApp_updatecontent(String app_updatecontent) {
            App_updatecontent = app_updatecontent;
        }

        public String getApp_name() {
            return App_name;
        }

        public void setApp_name(String app_name) {
            App_name = app_name;
        }

        public String getApp_desc() {
            return App_desc;
        }

        public void setApp_desc(String app_desc) {
            App_desc = app_desc;
        }

        public String getApp_requst() {
            return App_requst;
        }

        public void setApp_requst(String app_requst) {
            App_requst = app_requst;
        }
    }
}
