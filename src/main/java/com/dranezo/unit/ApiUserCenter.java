/*
 * Static calls to a remote user-center service that cover login, registration, profile, addresses,
 * orders, SMS codes, password reset, VIP upgrade and points. Each method packs its arguments into
 * a JSONObject, serializes it into the single form field "data", and passes it to ApiClientO.http
 * with a fixed verb and an ApiUrl constant. Most methods return the raw response string for the
 * caller to parse. login, GetUserInfo, GetAddressList, GetOrderStatusByUserid and sendCodeByMobile
 * parse the response themselves and branch on whether its "code" field equals "200". Every method
 * rethrows an AppException unchanged and wraps any other exception with AppException.network, so
 * callers only ever handle AppException.
 */
package com.dranezo.unit;

import com.dranezo.model.OrderNum;
import com.dranezo.model.ReceiveAddress;
import com.dranezo.model.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiUserCenter {

	/**
	 * String codes "1" to "5" for order states, following the Chinese labels from payment through
	 * evaluation; getOrderList forwards a state string as "statusCode", where a value such as
	 * ToBeShipped ("2") fits. These fields are public and not final.
	 */
	public static String ToBePaid ="1";//待付款
	public static String ToBeShipped = "2";//待发货
	public static String ToBeReceived = "3";//待收货
	public static String ToBeEvaluated = "4";//待评价
	public static String HasBeenEvaluated  = "5";//已评价
	/**
	 * 用户登录
	 * 
	 * @param username
	 * @param pwd
	 * @return appUser
	 * @throws AppException 
	 */
	public static User login(String username, String pwd,String clientFlag) throws AppException {
		// Stays null unless the response code is "200", so a rejected login returns null instead
		// of throwing; callers must check for null.
		User user = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject();
			json.put("userId", username);
			json.put("userPasswd", pwd);
			// The server receives one form field whose value is the whole JSON text, e.g.
			// {"userId":"a","userPasswd":"b"}, not separate userId and userPasswd fields.
			params.put("data", json.toString());
			
			String strJson = ApiClientO.http("post", ApiUrl.LOGIN_HTTP, params, null);
			
			JSONObject jso = new JSONObject(strJson);
			
			// getString throws a JSONException when "code" is absent, and the catch below turns
			// that into a network AppException, the same as a transport failure.
			if(jso.getString("code").equals("200")){
				Gson gson = new Gson();
				// Gson maps the entire top-level response onto User, not a nested "data" object,
				// so User's fields must match the response's top-level keys.
				user = gson.fromJson(strJson, User.class);
			}
			
		} catch (Exception e) {
			// Rethrowing here keeps AppExceptions raised inside ApiClientO.http from being wrapped
			// a second time by network().
			if (e instanceof AppException) {
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		return user;
	}
	/**
	 * 用户注册
	 * 
	 * @param username
	 * @param pwd
	 * @return
	 * @throws AppException 
	 */
	public static String Regedit(String username, String pwd,String strPhoneCode,String code) throws AppException {
		// Never returned as null: either the response string is assigned or the catch throws. The
		// caller must read its code to tell success from failure.
		String returnjson = null;
		HashMap<String, String> params = new HashMap<String, String>();
		
		try {
				JSONObject json = new JSONObject();
				json.put("userId", username);
				json.put("userPasswd", pwd);
				json.put("code", code);//注册码
				json.put("smsCode", strPhoneCode);//验证码
				params.put("data", json.toString());
				String strJson = ApiClientO.http("post", ApiUrl.REGEDIT_HTTP, params, null);
				returnjson= strJson;
		} catch (Exception e) 
		{
			if (e instanceof AppException) {
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		
		return returnjson;
	}
	
	
	/**
	 * 取得用户信息
	 * 
	 * @param userid
	 * @param AppToken
	 * @return appUser
	 * @throws AppException 
	 */
	public static User GetUserInfo(String userid,String AppToken) throws AppException {
		User user = null;
		HashMap<String, String> params = new HashMap<String, String>();
		
		try {
				JSONObject json = new JSONObject();
				json.put("userId", userid);
				// "0" is sent as AppDeviceType with every token-carrying request in this class,
				// and also with CheckMoblieCode.
				json.put("AppDeviceType", "0");
				json.put("AppToken", AppToken);
				params.put("data", json.toString());
				String strJson = ApiClientO.http("get", ApiUrl.USERINFO_HTTP, params, null);
				
				JSONObject jso = new JSONObject(strJson);
				
				if(jso.getString("code").equals("200")){
					Gson gson = new Gson();
					user = gson.fromJson(strJson, User.class);
				}
		} catch (Exception e) 
		{
			if (e instanceof AppException) {
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		return user;
	}
	
	
	/**
	 * The request carries the fixed type "add" on ADDRESS_HTTP, the endpoint DelAddress and
	 * EditAddress also use with "delete" and "modify". isDefault is always sent as "false",
	 * whatever the model holds.
	 */
	public static String Address_Add(String userID,ReceiveAddress _model,String AppToken) throws AppException {
		String returnjson = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try {
				JSONObject json = new JSONObject();
				json.put("userId",userID);
				json.put("fullAddress", _model.fullAddress);
				json.put("name", _model.name);
				json.put("phone", _model.phone);
				json.put("postCode", _model.postCode);
				json.put("type", "add");
				json.put("isDefault", "false");
				json.put("AppDeviceType", "0");
				json.put("AppToken", AppToken);
				params.put("data", json.toString());
				
				String strJson = ApiClientO.http("get", ApiUrl.ADDRESS_HTTP, params, null);
				returnjson=strJson;
		} catch (Exception e) 
		{
			if (e instanceof AppException) {
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		
		return returnjson;
	}
	
	public static List<ReceiveAddress> GetAddressList(String userID, String AppToken) throws AppException {
		HashMap<String, String> params = new HashMap<String, String>();
		try 
		{
				// Returned empty, not null, when the response code is not "200".
				List<ReceiveAddress> rdlist = new ArrayList<ReceiveAddress>();
				JSONObject json = new JSONObject();
				json.put("userId", userID);
				json.put("AppDeviceType", "0");
				json.put("AppToken", AppToken);
				params.put("data", json.toString());
				String strJson = ApiClientO.http("get", ApiUrl.ADDRESSLIST_HTTP, params, null);
				JSONObject jso = new JSONObject(strJson);
				if(jso.getString("code").equals("200")){
				       JSONArray ja = jso.getJSONArray("data");
					    for (int i = 0; i < ja.length(); i++) {
					    	// The cast and each getString below throw if an element is not an
					    	// object or lacks a field; one bad element discards the whole list and
					    	// surfaces as a network AppException.
					    	JSONObject jo = (JSONObject) ja.get(i);
					    	ReceiveAddress model = new ReceiveAddress();
					    	model.fullAddress = jo.getString("fullAddress");
					    	model.id = jo.getString("id");
					    	model.isDefault = jo.getString("isDefault");
					    	model.name = jo.getString("name");
					    	model.phone = jo.getString("phone");
					    	model.postCode = jo.getString("postCode");
					    	rdlist.add(model);
			              }
			              }
				       return rdlist;
		} catch (Exception e) 
		{
			if (e instanceof AppException) {
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
	}
	
	//删除
	public static String DelAddress(String id,String userID,String AppToken) throws AppException {
		// The initial null is never returned, because the method either assigns the response or
		// throws.
		String returnjson = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try {
				JSONObject json = new JSONObject();
				json.put("userId", userID);
				json.put("type", "delete");
				json.put("id", id);
				// Address fields are sent as empty strings so the payload has the same keys as add
				// and modify; only type, id, userId and the token carry values.
				json.put("fullAddress", "");
				json.put("name","");
				json.put("phone", "");
				json.put("postCode", "");
				json.put("isDefault", "");
				json.put("AppDeviceType","0");
				json.put("AppToken",AppToken);
				params.put("data", json.toString());
				
				String strJson = ApiClientO.http("get", ApiUrl.ADDRESS_HTTP, params, null);
				returnjson = strJson;
		} catch (Exception e) 
		{
			if (e instanceof AppException) {
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		
		return returnjson;
	}
	
	//修改地址
	public static String EditAddress(ReceiveAddress _model,String userID,String AppToken) throws AppException {
		String returnjson = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try {
				JSONObject json = new JSONObject();
				json.put("userId", userID);
				json.put("type", "modify");
				// The id picks which stored address is changed, so the model must come from
				// GetAddressList or otherwise hold the server's id.
				json.put("id", _model.id);
				json.put("fullAddress", _model.fullAddress);
				json.put("name",_model.name);
				json.put("phone", _model.phone);
				json.put("postCode", _model.postCode);
				// Unlike Address_Add, this forwards the model's isDefault, so an edit is the way
				// to set a default address.
				json.put("isDefault", _model.isDefault);
				json.put("AppDeviceType","0");
				json.put("AppToken",AppToken);
				params.put("data", json.toString());
				
				String strJson = ApiClientO.http("get", ApiUrl.ADDRESS_HTTP, params, null);
				returnjson = strJson;
		} catch (Exception e) 
		{
			if (e instanceof AppException) {
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		
		return returnjson;
	}
	
	/**
	 * 
	 * @param userId
	 * @param key  修改项
	 * @param value 参数值
	 * @return
	 * @throws AppException
	 */
	public static String UserSingleModify(String  userId,String key ,String value,String AppToken) throws AppException {
		String returnjson = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try 
		{
				JSONObject json = new JSONObject();
				json.put("userId", userId);
				json.put("key", key);
				json.put("value", value);
				json.put("AppDeviceType","0");
				json.put("AppToken",AppToken);
				params.put("data", json.toString());
				
				// Unlike the address calls this uses "post". Key and value are sent as given, one
				// field per call, with no check on the key name.
				String strJson = ApiClientO.http("post", ApiUrl.USERSINGLEMODIFY_HTTP, params, null);
				returnjson = strJson;
		} catch (Exception e) 
		{
			if (e instanceof AppException) 
			{
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		
		return returnjson;
	}
	
	/**
	 * 
	 * @param UserID
	 * @return
	 * @throws AppException
	 */
	public static String getOrderList(String  UserID,String state,String AppToken) throws AppException {
		String returnjson = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try 
		{
				JSONObject json = new JSONObject();
				json.put("userId", UserID);
				// The caller's state string goes out as "statusCode"; passing ToBeReceived sends
				// "3".
				json.put("statusCode", state);
				json.put("AppDeviceType","0");
				json.put("AppToken",AppToken);
				params.put("data", json.toString());
				
				String strJson = ApiClientO.http("get", ApiUrl.ORDERSLIST_HTTP, params, null);
				returnjson = strJson;
		} catch (Exception e) 
		{
			if (e instanceof AppException) 
			{
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		
		return returnjson;
	}
	
	/**
	 * 
	 * @param orderId
	 * @param userid
	 * @return
	 * @throws AppException
	 */
	public static String checkOrder(String  orderId ,String userid,String AppToken) throws AppException {
		String returnjson = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try 
		{
				JSONObject json = new JSONObject();
				// pageSize is always "1", asking for a single order identified by orderId.
				json.put("pageSize", "1");
				json.put("orderId", orderId);
				json.put("userId", userid);
				json.put("AppDeviceType","0");
				json.put("AppToken",AppToken);
				params.put("data", json.toString());
				
				String strJson = ApiClientO.http("get", ApiUrl.CHECKORDER_HTTP, params, null);
				returnjson = strJson;
		} catch (Exception e) 
		{
			if (e instanceof AppException) 
			{
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		return returnjson;
	}
	
	public static String CancelOrder(String userId ,String orderid,String AppToken) throws AppException {
		String returnjson = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try 
		{
				JSONObject json = new JSONObject();
				json.put("orderId", orderid);
				json.put("AppDeviceType","0");
				json.put("AppToken",AppToken);
				// The user is sent under the key "UserId" with a capital U here and in IGotGood;
				// the other methods use "userId".
				json.put("UserId", userId);
				params.put("data", json.toString());
				
				String strJson = ApiClientO.http("get", ApiUrl.ORDERCANCEL_HTTP, params, null);
				returnjson = strJson;
		} catch (Exception e) 
		{
			if (e instanceof AppException) 
			{
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		
		return returnjson;
	}
	
	//我已收到货物
	public static String IGotGood(String userId ,String orderid,String AppToken) throws AppException {
		String returnjson = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try 
		{
				JSONObject json = new JSONObject();
				json.put("orderId", orderid);
				json.put("AppDeviceType","0");
				json.put("AppToken",AppToken);
				json.put("UserId", userId);
				params.put("data", json.toString());
				
				// Same payload as CancelOrder; only the endpoint differs, so the two cannot be
				// told apart by the request body.
				String strJson = ApiClientO.http("get", ApiUrl.IGOTGOOD_HTTP, params, null);
				returnjson = strJson;
		} catch (Exception e) 
		{
			if (e instanceof AppException) 
			{
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		
		return returnjson;
	}
	
	/**
	 * 获取各种订单状态的数目--接口
	 * @param userid
	 * @param AppToken
	 * @return
	 * @throws AppException
	 */
	public static OrderNum GetOrderStatusByUserid(String userid ,String AppToken) throws AppException {
		HashMap<String, String> params = new HashMap<String, String>();
		// Created before the call so it is returned even on a non-"200" response, with code and
		// AppToken filled and the count fields left at OrderNum's defaults.
		OrderNum order_model = new OrderNum();
		try 
		{
				JSONObject json = new JSONObject();
				json.put("userId", userid);
				json.put("AppDeviceType","0");
				json.put("AppToken",AppToken);
				params.put("data", json.toString());
				
				String strJson = ApiClientO.http("get", ApiUrl.ORDERNUM_HTTP, params, null);
				JSONObject jso = new JSONObject(strJson);
				order_model.code = jso.getString("code");
				// optString yields an empty string when AppToken is missing, while the getString
				// on "code" above throws if code is missing.
				order_model.AppToken = jso.optString("AppToken");
				if(jso.getString("code").equals("200"))
				{
					 // The counts are read from the nested "data" object as strings; if any of the
					 // seven keys is absent, getString throws and the whole result becomes a
					 // network AppException.
					 JSONObject ja = jso.getJSONObject("data");
					 order_model.beevaluated = ja.getString("beevaluated");
					 order_model.bepaid = ja.getString("bepaid");
					 order_model.bereceived = ja.getString("bereceived");
					 order_model.beshipped = ja.getString("beshipped");
					 order_model.LyInfo = ja.getString("LyInfo");
					 order_model.IntegralCost = ja.getString("IntegralCost");
					 order_model.CheckPoints = ja.getString("CheckPoints");
				}
				
				
		} catch (Exception e) 
		{
			if (e instanceof AppException) 
			{
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		return order_model;
	}
	
	/**
	 * 发送短信验证码
	 * @param mobile
	 * @return
	 * @throws AppException
	 */
	public static Boolean sendCodeByMobile(String mobile,String smsType) throws AppException {
		HashMap<String, String> params = new HashMap<String, String>();
		
		try {
				JSONObject json = new JSONObject();
				json.put("phone",mobile);
				json.put("smsType", smsType);
				params.put("data", json.toString());
				
				String strJson = ApiClientO.http("get", ApiUrl.GET_CODE_HTTP, params, null);
				JSONObject jso = new JSONObject(strJson);
				// Only the exact string "200" yields true; any other code yields false, while
				// transport or parse failures throw instead of returning false.
				if(jso.getString("code").equals("200")){
					return true;
				}
				else {
					return false;
				}
				
		} catch (Exception e) 
		{
			if (e instanceof AppException) {
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
	}
	
	/**
	 * 检查手机验证码
	 * @param userId
	 * @param smsCode
	 * @return
	 * @throws AppException
	 */
	public static String CheckMoblieCode(String userId,String smsCode) throws AppException {
		// Starts as "" rather than null, but that value is never returned, because the response is
		// assigned or the catch throws.
		String returnjson = "";
		HashMap<String, String> params = new HashMap<String, String>();
		
		try {
				JSONObject json = new JSONObject();
				json.put("userId",userId);
				json.put("smsCode", smsCode);
				// No AppToken is sent here, so this check works for a user who has not logged in.
				json.put("AppDeviceType", "0");
				params.put("data", json.toString());
				
				String strJson = ApiClientO.http("post", ApiUrl.CHECK_CODE_HTTP, params, null);
				returnjson = strJson;
				
		} catch (Exception e) 
		{
			if (e instanceof AppException) {
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		return returnjson;
	}
	
	/**
	 *  重置密码
	 * @param userId
	 * @return
	 * @throws AppException
	 */
	public static String ResetPassWord(String userId,String smsCode,String userPasswd,String AppToken) throws AppException {
		String returnjson = null;
		HashMap<String, String> params = new HashMap<String, String>();
		try {
				JSONObject json = new JSONObject();
				json.put("userId",userId);
				json.put("smsCode",smsCode);
				// The SMS code and the new password go in the same request as the token, so a code
				// checked with CheckMoblieCode is sent again here.
				json.put("userPasswd",userPasswd);
				json.put("AppDeviceType", "0");
				json.put("AppToken",AppToken);
				params.put("data", json.toString());
				
				String strJson = ApiClientO.http("post", ApiUrl.RESET_PWD_HTTP, params, null);
				returnjson = strJson;
		} catch (Exception e) 
		{
			if (e instanceof AppException) {
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		return returnjson;
	}
	
	/**
	 * 升级VIP
	 * @param userId
	 * @return
	 * @throws AppException
	 */
	public static String UpgradeVIP(String userId,String Code,String AppToken) throws AppException {
		String returnjson = "";
		HashMap<String, String> params = new HashMap<String, String>();
		try
		{
			JSONObject json = new JSONObject();
			// The Code argument is sent under the key "codeId".
			json.put("codeId",Code);
			json.put("userId",userId);
			json.put("AppDeviceType", "0");
			json.put("AppToken",AppToken);
			params.put("data", json.toString());
			
			String strJson = ApiClientO.http("post", ApiUrl.UPGRADEVIP_HTTP, params, null);
			
			returnjson = strJson;
		}
		catch (Exception e) 
		{
			if (e instanceof AppException) 
			{
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		return returnjson;
	}
	
	/**
	 *  我的积分任务
	 * @param userId
	 * @return
	 * @throws AppException
	 */
	public static String GetPoints(String userId,String pointsType,String remarks,String AppToken) throws AppException {
		String returnjson = "";
		HashMap<String, String> params = new HashMap<String, String>();
		try
		{
			JSONObject json = new JSONObject();
			json.put("userId",userId);
			// pointsType and remarks are forwarded unchanged. The response is returned raw, so any
			// points total must be read by the caller.
			json.put("pointsType",pointsType);
			json.put("remarks",remarks);
			json.put("AppDeviceType","0");
			json.put("AppToken",AppToken);
			params.put("data", json.toString());
			
			String strJson = ApiClientO.http("post", ApiUrl.GETPOINTS_HTTP, params, null);

			returnjson = strJson;	
		}
		catch (Exception e) 
		{
			if (e instanceof AppException) 
			{
				throw (AppException) e;
			}
			throw AppException.network(e);
		}
		return returnjson;
	}
	
}
