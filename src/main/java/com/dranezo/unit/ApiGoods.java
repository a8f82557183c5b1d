/*
 * Wraps the goods and order endpoints. Most methods build a JSONObject of request fields, put its
 * text under the single params key "data", send it through ApiClientO.http to a URL from ApiUrl,
 * and copy the JSON reply onto model objects field by field; GetGoodstype sends an empty params
 * map. A reply counts as successful only when its top-level code is the string "200"; otherwise
 * list methods return an empty list and object methods return a model whose data fields stay null.
 * Calls share no state. Every exception leaves as AppException, either unchanged or wrapped by
 * AppException.network.
 */
package com.dranezo.unit;

import com.dranezo.model.Goods;
import com.dranezo.model.GoodsTypes;
import com.dranezo.model.OrderDetailsModel;
import com.dranezo.model.OrderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiGoods {
    /**
     * Lists goods of one type. It asks for page 1 at 100 rows per page and requests no other page,
     * so only the rows the server puts on that first page come back, in server order. A missing
     * key in any row makes getString throw, which aborts the whole list instead of skipping that
     * row.
     */
    public static List<Goods> GetGoodsList(String goodTypeId) throws AppException {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            // 正确数据
            List<Goods> rdlist = new ArrayList<Goods>();

            JSONObject json = new JSONObject();
            {
                // Page values are sent as JSON strings, not numbers; goodTypeId is sent as given,
                // and a null value makes JSONObject.put drop that key.
                json.put("pageSize", "100");
                json.put("pageIndex", "1");
                json.put("goodTypeId", goodTypeId);
            }

            // The whole request travels as one parameter: for type id 5 its value is JSON text
            // such as {"pageSize":"100","pageIndex":"1","goodTypeId":"5"}, though JSONObject does
            // not fix the key order.
            params.put("data", json.toString());

            // Sent as a GET; a reply body that is not a JSON object makes the JSONObject
            // constructor below throw.
            String strJson = ApiClientO.http("get", ApiUrl.GOODSLIST_HTTP, params, null);

            JSONObject jso = new JSONObject(strJson);

            // Only the exact string "200" counts as success. Any other code returns the empty list
            // without an error, while a missing code key throws.
            if (jso.getString("code").equals("200")) {
                JSONObject jos = jso.getJSONObject("data");
                JSONArray rows = jos.getJSONArray("rows");
                for (int i = 0; i < rows.length(); i++) {
                    // The cast assumes every row is an object; any other element throws
                    // ClassCastException, which the catch wraps as a network error.
                    JSONObject jo = (JSONObject) rows.get(i);
                    Goods model = new Goods();

                    // Each field is copied from the key of the same name. IntegralCost,
                    // weCharShare, fxUrl, goodDetailInfo, sameTypeCount and attrGroupName are not
                    // read here and stay null.
                    model.createTime = jo.getString("createTime");
                    model.goodId = jo.getString("goodId");

                    model.goodName = jo.getString("goodName");
                    model.goodPrice = jo.getString("goodPrice");
                    model.goodType = jo.getString("goodType");
                    model.mainPicture = jo.getString("mainPicture");
                    model.icon = jo.getString("icon");
                    model.offshelveTime = jo.getString("offshelveTime");
                    model.publicPrice = jo.getString("publicPrice");
                    model.retain = jo.getString("retain");
                    model.selled = jo.getString("selled");
                    model.shelveTime = jo.getString("shelveTime");
                    model.status = jo.getString("status");
                    model.sum = jo.getString("sum");

                    // 详细预览
                    model.detailPreviewUrl = jo.getString("detailPreviewUrl");
                    // 是否自动上架
                    model.autoPutOn = jo.getString("autoPutOn");
                    // 当前系统日期
                    model.SysCurentDate = jo.getString("SysCurentDate");
                    // 距离秒杀时间
                    model.CountDown = jo.getString("CountDown");
                    // 距离秒杀时间(显示详情)
                    model.CountDownDetail = jo.getString("CountDownDetail");

                    rdlist.add(model);
                }
            }

            return rdlist;
        } catch (Exception e) {
            // An AppException raised inside the try is passed on as it is, so it is not wrapped a
            // second time. Every other exception, such as a JSON parse error, goes through
            // AppException.network.
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /**
     * Loads one good by id. On a non-200 code it returns a new Goods with every field null, so a
     * null goodId marks that case; the caller gets no exception for it.
     */
    public static Goods GetGoodsDetails(String GoodID) throws AppException {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            // 正确数据
            Goods rdmodel = new Goods();

            JSONObject json = new JSONObject();
            {
                // Only goodId is sent, under the data parameter like the other calls.
                json.put("goodId", GoodID);
            }

            params.put("data", json.toString());

            String strJson = ApiClientO.http("get", ApiUrl.GOODSDETAILS_HTTP, params, null);

            JSONObject jso = new JSONObject(strJson);

            if (jso.getString("code").equals("200")) {
                // Here data is a single object, not a rows array as in GetGoodsList.
                JSONObject jo = jso.getJSONObject("data");

                // Reads goodDetailInfo, sameTypeCount, attrGroupName, weCharShare, fxUrl and
                // IntegralCost, which GetGoodsList skips. It does not read CountDown or
                // CountDownDetail, which stay null. Any one missing key throws and the whole call
                // fails.
                rdmodel.createTime = jo.getString("createTime");
                rdmodel.goodDetailInfo = jo.getString("goodDetailInfo");
                rdmodel.goodId = jo.getString("goodId");
                rdmodel.goodName = jo.getString("goodName");
                rdmodel.goodPrice = jo.getString("goodPrice");
                rdmodel.goodType = jo.getString("goodType");
                rdmodel.sameTypeCount = jo.getString("sameTypeCount");
                rdmodel.icon = jo.getString("icon");
                rdmodel.offshelveTime = jo.getString("offshelveTime");
                rdmodel.publicPrice = jo.getString("publicPrice");
                rdmodel.retain = jo.getString("retain");
                rdmodel.selled = jo.getString("selled");
                rdmodel.shelveTime = jo.getString("shelveTime");
                rdmodel.status = jo.getString("status");
                rdmodel.sum = jo.getString("sum");
                rdmodel.mainPicture = jo.getString("mainPicture");
                // 详细预览
                rdmodel.detailPreviewUrl = jo.getString("detailPreviewUrl");
                rdmodel.attrGroupName = jo.getString("attrGroupName");
                // 是否自动上架
                rdmodel.autoPutOn = jo.getString("autoPutOn");
                // 当前系统日期
                rdmodel.SysCurentDate = jo.getString("SysCurentDate");
                // 产品公众分享图片
                rdmodel.weCharShare = jo.getString("weCharShare");
                // 分享地址
                rdmodel.fxUrl = jo.getString("fxUrl");
                // 商品秒杀积分
                rdmodel.IntegralCost = jo.getString("IntegralCost");


            }

            return rdmodel;
        } catch (Exception e) {
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    // 创建订单
    public static OrderModel CreateOrder(String UserID, String goodId, String price, String fullAddress, String mark, String TypeValue, String AppToken) throws AppException {
        // Sends the order with two fixed values, platformType "2" and AppDeviceType "0", next to
        // the caller's data. mark travels under the key remark and TypeValue under goodAttribute.
        HashMap<String, String> params = new HashMap<String, String>();
        // Created before the try so the same object carries code for both outcomes; it is returned
        // whether or not the order succeeded.
        OrderModel rdmodel = new OrderModel();
        try {
            JSONObject json = new JSONObject();
            {
                // 用户Id
                json.put("userId", UserID);
                // 产品Id
                json.put("goodId", goodId);
                // 产品价格
                json.put("price", price);
                // 收货地址
                json.put("fullAddress", fullAddress);
                // 备注
                json.put("remark", mark);
                // 平台类型
                json.put("platformType", "2");
                // 商品随意附加属性
                json.put("goodAttribute", TypeValue);
                // APP设备类型
                json.put("AppDeviceType", "0");
                json.put("AppToken", AppToken);
            }

            params.put("data", json.toString());

            // Sent as a GET like the read calls, with every order field inside the data JSON.
            String strJson = ApiClientO.http("get", ApiUrl.GOODSCREATE_HTTP, params, null);

            JSONObject jso = new JSONObject(strJson);

            // The outcome is kept in rdmodel.code, so callers test that value rather than catching
            // an exception.
            rdmodel.code = jso.getString("code");

            // data is read before the code test, so a reply without a data object throws even when
            // code is not 200. On failure the message is taken from inside data, not from the
            // top-level object.
            JSONObject jo = jso.getJSONObject("data");

            if (rdmodel.code.equals("200")) {

                // optString returns an empty string when the top-level AppToken is absent, so this
                // read cannot fail. The data reads below use getString and throw on a missing key.
                rdmodel.AppToken = jso.optString("AppToken");

                rdmodel.createTime = jo.getString("createTime");
                rdmodel.fullAddress = jo.getString("fullAddress");
                rdmodel.goodId = jo.getString("goodId");
                rdmodel.id = jo.getString("id");
                rdmodel.logisticsId = jo.getString("logisticsId");
                rdmodel.logisticsInfo = jo.getString("logisticsInfo");
                rdmodel.orderId = jo.getString("orderId");
                rdmodel.goodName = jo.getString("goodName");
                rdmodel.payId = jo.getString("payId");
                rdmodel.payTime = jo.getString("payTime");
                rdmodel.payType = jo.getString("payType");
                rdmodel.price = jo.getString("price");
                rdmodel.userId = jo.getString("userId");
                rdmodel.status = jo.getString("status");
                rdmodel.detailPreviewUrl = jo.getString("detailPreviewUrl");
                // 商品积分
                rdmodel.IntegralCost = jo.getString("IntegralCost");
            } else {
                // On a non-200 code only code and msg are set; every order field stays null.
                rdmodel.msg = jo.getString("msg");
            }

            return rdmodel;
        } catch (Exception e) {
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    // 立即购买付款
    public static String OrderPay(String UserID, String goodId, String price, String payType, String orderId, String username, String userpwd, String AppToken) throws AppException {
        // Pays an order and returns the raw reply text without parsing it, so the caller must read
        // code and any data itself. Unlike the other calls it goes out as a POST, to
        // ORDERPAYCASH_HTTP.
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject();
            {
                // 用户Id
                json.put("userId", UserID);
                // 产品Id
                json.put("goodId", goodId);
                // 产品价格
                json.put("price", price);
                // 订单Id
                json.put("orderId", orderId);
                // 支付方式
                json.put("payType", payType);
                // 付款Id
                json.put("payId", "");
                // 用户密码
                json.put("userpwd", userpwd);
                // 用户账号
                json.put("username", username);
                // APP设备类型
                json.put("AppDeviceType", "0");
                json.put("AppToken", AppToken);
            }

            params.put("data", json.toString());

            // No code check happens here, so a non-200 reply is returned as an ordinary string.
            String strJson = ApiClientO.http("post", ApiUrl.ORDERPAYCASH_HTTP, params, null);

            return strJson;
        } catch (Exception e) {
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /**
     * Gathers the PayNum value of each returned row, in row order, as plain strings. A non-200
     * code yields an empty list rather than an exception, and duplicate values are kept.
     */
    public static List<String> GetUserNameList(String UserID, String AppToken) throws AppException {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            // 正确数据
            List<String> rdlist = new ArrayList<String>();

            JSONObject json = new JSONObject();
            {
                json.put("userId", UserID);
                // APP设备类型
                json.put("AppDeviceType", "0");
                json.put("AppToken", AppToken);
            }

            params.put("data", json.toString());

            String strJson = ApiClientO.http("get", ApiUrl.GETCASHLIST_HTTP, params, null);

            JSONObject jso = new JSONObject(strJson);

            if (jso.getString("code").equals("200")) {
                JSONObject jos = jso.getJSONObject("data");
                JSONArray rows = jos.getJSONArray("rows");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jo = (JSONObject) rows.get(i);

                    // Only PayNum is read from each row; any other keys in it are ignored.
                    String username = jo.getString("PayNum");
                    rdlist.add(username);
                }
            }

            return rdlist;
        } catch (Exception e) {
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }


    /**
     * Fetches one order for the given user. Whenever it returns, code is set; the order fields are
     * filled only when the top-level code is 200.
     */
    public static OrderDetailsModel GetOrderDetails(String OrderID, String Userid, String AppToken) throws AppException {
        HashMap<String, String> params = new HashMap<String, String>();
        // Created before the try so code can be recorded before the success check.
        OrderDetailsModel rdmodel = new OrderDetailsModel();
        try {

            JSONObject json = new JSONObject();
            {
                // 订单Id
                json.put("orderId", OrderID);
                // 用户Id
                json.put("userId", Userid);
                // APP设备类型
                json.put("AppDeviceType", "0");

                json.put("AppToken", AppToken);
            }
            params.put("data", json.toString());
            String strJson = ApiClientO.http("get", ApiUrl.GETORDERDETAILS_HTTP, params,
                    null);

            JSONObject jso = new JSONObject(strJson);

            rdmodel.code = jso.getString("code");

            // Read before the code test, so a data object must be present even on failure, or the
            // call throws.
            JSONObject jo = jso.getJSONObject("data");

            if (rdmodel.code.equals("200")) {

                // On success code is replaced by the data object's own code, so callers see the
                // inner value. For example, a top-level "200" with an inner "0" leaves
                // rdmodel.code as "0".
                rdmodel.code = jo.getString("code");

                // Every field goes through getString, so one missing key throws and the call
                // surfaces as AppException.network instead of returning a partial model. msg and
                // AppToken are not set here.
                rdmodel.createTime = jo.getString("createTime");
                rdmodel.detailPreviewUrl = jo.getString("detailPreviewUrl");
                rdmodel.fullAddress = jo.getString("fullAddress");
                rdmodel.goodAttribute = jo.getString("goodAttribute");
                rdmodel.goodId = jo.getString("goodId");
                rdmodel.goodName = jo.getString("goodName");
                rdmodel.icon = jo.getString("icon");

                rdmodel.id = jo.getString("id");
                rdmodel.logisticsId = jo.getString("logisticsId");
                rdmodel.logisticsInfo = jo.getString("logisticsInfo");
                rdmodel.logisticsUrl = jo.getString("logisticsUrl");

                rdmodel.mainPicture = jo.getString("mainPicture");
                rdmodel.membersAccount = jo.getString("membersAccount");
                rdmodel.orderId = jo.getString("orderId");
                rdmodel.payId = jo.getString("payId");
                rdmodel.payRecord = jo.getString("payRecord");

                rdmodel.payTime = jo.getString("payTime");
                rdmodel.payType = jo.getString("payType");
                rdmodel.platformType = jo.getString("platformType");

                rdmodel.price = jo.getString("price");
                rdmodel.publicPrice = jo.getString("publicPrice");
                rdmodel.remark = jo.getString("remark");

                rdmodel.status = jo.getString("status");
                rdmodel.statusCode = jo.getString("statusCode");

                rdmodel.userId = jo.getString("userId");
                rdmodel.IntegralCost = jo.getString("IntegralCost");
            }
            return rdmodel;
        } catch (Exception e) {
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }


    /**
     * Lists every goods type. No request fields are built, so params reaches ApiClientO.http
     * empty; rows map one to one onto GoodsTypes in server order.
     */
    public static List<GoodsTypes> GetGoodstype() throws AppException {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            // 正确数据
            List<GoodsTypes> rdlist = new ArrayList<GoodsTypes>();

            String strJson = ApiClientO.http("get", ApiUrl.GETGOODSTYPE_HTTP, params, null);

            JSONObject jso = new JSONObject(strJson);

            // A non-200 code returns the empty list; a missing code key or data object throws.
            if (jso.getString("code").equals("200")) {
                JSONObject jos = jso.getJSONObject("data");
                JSONArray rows = jos.getJSONArray("rows");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject jo = (JSONObject) rows.get(i);

                    GoodsTypes model = new GoodsTypes();
                    // All six keys are required; a row missing any of them fails the whole list.
                    model.createTime = jo.getString("createTime");
                    model.delFlag = jo.getString("delFlag");
                    model.description = jo.getString("description");
                    model.goodTypeId = jo.getString("goodTypeId");
                    model.name = jo.getString("name");
                    model.status = jo.getString("status");
                    rdlist.add(model);
                }
            }

            return rdlist;
        } catch (Exception e) {
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }
}
