/*
 * Serializable goods record with every value held as a String. ApiGoods.GetGoodsList fills the
 * listing fields, including CountDown and CountDownDetail. GetGoodsDetails fills the detail-only
 * ones (goodDetailInfo, sameTypeCount, attrGroupName, weCharShare, fxUrl, IntegralCost) but not
 * the two countdown fields.
 */
package com.dranezo.model;

import java.io.Serializable;

public class Goods implements Serializable {
    public String goodId;
    public String mainPicture;
    public String goodName;
    public String goodPrice;
    public String icon;
    public String shelveTime;
    public String offshelveTime;
    public String status;
    public String IntegralCost;

    public String goodType;
    public String createTime;

    public String publicPrice;
    public String retain;
    public String selled;
    public String sum;

    public String detailPreviewUrl;
    public String autoPutOn;
    public String SysCurentDate;
    public String CountDown;
    public String CountDownDetail;

    public String weCharShare;
    public String fxUrl;
    public String goodDetailInfo;
    public String sameTypeCount;
    public String attrGroupName;
}
