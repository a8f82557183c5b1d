/*
 * Central table of constants: endpoint URLs, a charset name, and local file and table names.
 * Nearly every endpoint is built at class initialization by joining URL_API_HOST, "mall",
 * "interface" and an action name with "/". ORDERPAYWX_HTTP and HOSTFINAL are fixed full URLs
 * instead. The host is fixed once when the class loads, so changing the system property later has
 * no effect on any constant.
 */
package com.dranezo.unit;

public class ApiUrl {
    private final static String URL_UNDERLINE = "_";
    private final static String URL_SPLITTER = "/";

    /**
     * HTTPS, not HTTP, is the prefix joined to HOST for the default API base.
     */
    public static final String HTTP = "http://";

    public static final String HTTPS = "https://";

    /**
     * Java matches charset names case-insensitively, so this lowercase form resolves to UTF-8.
     */
    public final static String ENCODE_TYPE = "utf-8";

    public static final String HOST = "appapi.mall.example";

    public static final String XML_FILENAME = "wifiinfolist.xml";

    public static final String DB_FILE_NAME_EZG = "ezg_db";

    public static final String DB_FILE_NAME_WIFI = "wifiinfo_db";

    public static final String DB_WIFIINFO_TABLE = "WifiInfoList";

    // 加密key
    public static final String DES_KEY = "DES_KEY_PLACEHOLDER";

    public static final String DB_AREA_TABLE = "AreaList";

    public static final String DB_FILE_NAME_AREA = "area_db";

    public static final String URL_API_HOST = System.getProperty("dranezo.api.host", HTTPS + HOST);

    public static final String GET_CODE_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "sendSms_Direct";

    public static final String CHECK_CODE_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "CheckPwdInfo";

    public static final String REGEDIT_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "userRegister";

    public static final String RESET_PWD_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "ResetPwd";

    public static final String LOGIN_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "userLogin";

    public static final String UPDATE_VERSION = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "GetVersion";

    public static final String USERINFO_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "getUseInfo";

    public static final String USERSINGLEMODIFY_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "userSingleModify";

    public static final String ADDRESSLIST_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "getReceInfor";

    public static final String ADDRESS_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "receInfo";

    /**
     * Used by ApiGoods.GetGoodsList. The endpoints for a single good, order creation, the PayNum
     * list, cash payment, order details and goods types are likewise read by ApiGoods.
     */
    public static final String GOODSLIST_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "getGoodList";

    public static final String GOODSDETAILS_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "getSingleGood";

    public static final String GOODSCREATE_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "createOrder";

    public static final String GETCASHLIST_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "GetCashRollModelLi";

    public static final String ORDERPAY_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "PayOrder";

    /**
     * ApiGoods.OrderPay posts here; it does not use ORDERPAY_HTTP.
     */
    public static final String ORDERPAYCASH_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "PayOrderCash";

    /**
     * A complete URL on its own host, outside the /mall/interface/ pattern, so dranezo.api.host
     * does not change it.
     */
    public static final String ORDERPAYWX_HTTP = "http://shopping.mall.example/MallGoods/MyWxOrderFinsh";

    public static final String ORDERSLIST_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "getOrderByUserIdAndStatus";

    public static final String GETORDERDETAILS_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "GetOrderById";

    public static final String CHECKORDER_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "GetOrderList";

    public static final String ORDERNUM_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "GetOrderStatusByUserid";

    public static final String ORDERCANCEL_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "CancelOrder";

    public static final String GETGOODSTYPE_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "GetGoodTypes";

    // 用户积分调整
    public static final String GETPOINTS_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "AddUserPoints";


    public static final String UPGRADEVIP_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "CreateUserCode";

    public static final String IGOTGOOD_HTTP = URL_API_HOST + URL_SPLITTER + "mall" + URL_SPLITTER + "interface" + URL_SPLITTER + "IGotGood";

    /**
     * Also a fixed URL that dranezo.api.host does not affect.
     */
    public static final String HOSTFINAL = "http://wap.mall.example";

}
