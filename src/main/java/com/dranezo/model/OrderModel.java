/*
 * Order result returned by ApiGoods.CreateOrder. On code 200 it fills most fields from the reply's
 * data object and AppToken from the top level; otherwise it sets msg. CreateOrder leaves icon,
 * mainPicture, logisticsUrl and publicPrice unset.
 */
package com.dranezo.model;

import java.io.Serializable;

public class OrderModel extends BaseResult implements Serializable {
    public String id;
    public String createTime;
    //付款Id
    public String payId;
    //用户Id
    public String userId;
    public String orderId;
    public String payType;
    public String price;
    public String status;
    public String payTime;
    //产品Id
    public String goodId;
    public String fullAddress;
    //物流Id
    public String logisticsId;
    //物流信息
    public String logisticsInfo;

    public String icon;
    public String mainPicture;
    public String goodName;
    public String detailPreviewUrl;
    public String logisticsUrl;
    public String publicPrice;
    public String IntegralCost;
}
