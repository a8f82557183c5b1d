/*
 * One goods type row; GetGoodstype copies each field from the same-named JSON key.
 */
package com.dranezo.model;

public class GoodsTypes {
    public String goodTypeId;
    public String name;
    public String description;
    public String status;
    public String delFlag;
    public String createTime;
}
