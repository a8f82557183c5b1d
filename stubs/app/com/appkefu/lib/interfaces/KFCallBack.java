/*
 * Stand-in for the customer-chat SDK's callback interface, which can't be had here: the methods the
 * app's chat callbacks implement.
 */
package com.appkefu.lib.interfaces;

public interface KFCallBack {
	void OnChatActivityTopRightButtonClicked();

	void OnECGoodsImageViewClicked(String imageViewURL);

	void OnECGoodsTitleDetailClicked(String titleDetailString);

	void OnECGoodsPriceClicked(String priceString);
}
