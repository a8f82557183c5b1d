/*
 * Calls the app's API clients directly, without any screen, against the server that AppTest
 * starts. The tests cover goods types and the goods of one type, an older token that fails with
 * code "-100" once a newer login exists, and an HTTP error status that surfaces as an
 * AppException.
 */
package com.dranezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranezo.model.Goods;
import com.dranezo.model.GoodsTypes;
import com.dranezo.model.OrderNum;
import com.dranezo.unit.ApiClientO;
import com.dranezo.unit.ApiGoods;
import com.dranezo.unit.ApiUrl;
import com.dranezo.unit.ApiUserCenter;
import com.dranezo.unit.AppException;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ApiTest extends AppTest {

	@Test
	public void goodsTypesAndTheGoodsOfATypeComeFromTheApi() throws Exception {
		List<GoodsTypes> types = ApiGoods.GetGoodstype();
		assertEquals("数码", types.get(0).name);

		List<Goods> goods = ApiGoods.GetGoodsList(types.get(1).goodTypeId);
		assertFalse(goods.isEmpty());
		for (Goods g : goods) {
			assertEquals(types.get(1).goodTypeId, g.goodType);
		}
		// Picture paths come back as absolute URLs that start with the API host.
		assertTrue(goods.get(0).mainPicture.startsWith(ApiUrl.URL_API_HOST));
	}

	@Test
	public void aStaleTokenIsAnExpiredLogin() throws Exception {
		String first = ApiUserCenter.login(MOBILE, PASSWORD, "").data.AppToken;
		// Logging in again issues a new token; after that the first token is answered with "-100".
		String second = ApiUserCenter.login(MOBILE, PASSWORD, "").data.AppToken;

		assertEquals("-100", ApiUserCenter.GetOrderStatusByUserid(MOBILE, first).code);
		OrderNum counts = ApiUserCenter.GetOrderStatusByUserid(MOBILE, second);
		assertEquals("200", counts.code);
		assertEquals("1", counts.bepaid);
	}

	@Test
	public void aRefusedHttpStatusIsAnAppException() {
		try {
			ApiClientO.http("get", ApiUrl.URL_API_HOST + "/mall/interface/NoSuchCall", new HashMap<String, String>(), null);
			fail("no AppException");
		} catch (AppException expected) {
			// The AppException carries a cause whose message includes the 404 status.
			assertTrue(expected.getCause().getMessage().contains("404"));
		}
	}
}
