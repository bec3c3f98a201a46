package com.ta2.channel;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.kochava.tracker.events.Event;
import com.kochava.tracker.events.EventType;
import com.loopj.android.http.RequestParams;
import com.ta2.channel.inf.ISdkHttpResponse;
import com.ta2.channel.support.NetworkSupport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {

	private BillingClient billingClient;
	String Tag="ta2_GooglePay";
	Activity mainActivity;

	private PurchasesUpdatedListener purchasesUpdatedListener;

	/**
	 * Call once with the activity that later shows the purchase sheet. Updates with OK and a
	 * non-null list are passed purchase by purchase to handlePurchase; cancelled or failed updates
	 * are dropped.
	 */
	public void init(Activity activity){
		mainActivity=activity ;
		 purchasesUpdatedListener = new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
				  Log.v(Tag,"onPurchasesUpdated"+billingResult.toString());
				  if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
					for (Purchase purchase : list) {
						handlePurchase(purchase);
					}
				} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
					// a cancelled purchase flow needs no handling
				} else {
					// other error codes are ignored
				}

			}
		};

		// enablePendingPurchases lets pending purchases come back; handlePurchase skips them, so
		// they are handled only once a later update or restore returns them as PURCHASED.
		billingClient = BillingClient.newBuilder(activity)

				.setListener(purchasesUpdatedListener)
				.enablePendingPurchases()
				.build();
		// Restoring at startup picks up purchases that were bought but not consumed earlier, such
		// as when the app closed before consumption finished.
		restorePurcharge();
	}


	/**
	 * Consumes a purchased item and, only when consumption returns OK, posts it to the server's
	 * pay/callback/google path and records analytics events. Consumed purchases are no longer
	 * returned by the purchase query, so a restore does not report them again. If consumption
	 * fails, nothing is reported and the purchase stays owned, so the next restorePurcharge tries
	 * again.
	 */
	private   void  handlePurchase(Purchase  purchase){
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
			return;  // 待处理的购买内容，无需交付。
		}
		ConsumeParams consumeParams = ConsumeParams.newBuilder()
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();
			billingClient.consumeAsync(consumeParams,
					new ConsumeResponseListener() {
						@Override
						public void onConsumeResponse(BillingResult billingResult, String s) {
							if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
								// These carry what pay set: the account id is the caller's order
								// id, and the profile id is the JSON with price and cur.
								String orderId=purchase.getAccountIdentifiers().getObfuscatedAccountId();
								String strPrice=purchase.getAccountIdentifiers().getObfuscatedProfileId();

								String url = Ta2Sdk.getInstance().getServerUrl("pay/callback/google");

								RequestParams params = new RequestParams();
								// Only the first product of the purchase is reported; pay always
								// buys a single product.
								params.add("productId",purchase.getProducts().get(0));
								params.add("purchaseToken",purchase.getPurchaseToken());
								params.add("packageName",purchase.getPackageName());
								params.add("order_id",purchase.getOrderId());
								params.add("cp_order_id",orderId);

								Map<String,Object> name_values=new HashMap<String,Object>();
								name_values.put("af_content_id",purchase.getProducts().get(0));
								double price=0;
								String currency="";

								// If the profile id is missing or is not that JSON, price stays 0
								// and currency stays empty for the tracker event, and the map
								// keeps only the fields parsed before the failure.
								try {
									JSONObject json=new JSONObject(strPrice);
									price=json.getDouble("price");
									name_values.put("af_revenue",price);
									currency=json.getString("cur");
									name_values.put("af_currency",currency);

								}catch (Exception e){

								}

								name_values.put("af_quantity", 1);
								name_values.put("af_order_id", purchase.getOrderId());


								// Each successful consumption produces one event per analytics
								// channel: af_purchase, a store purchase node, and a PURCHASE
								// tracker event.
								Ta2Sdk.getInstance().addAppsFlyerEvent("af_purchase",name_values);
								Ta2Sdk.getInstance().addStoreEvent(StoreEventEnum.STORE_NODE_PURCHASE,purchase.getOrderId(), purchase.getPurchaseToken());

								Event event = Event.buildWithEventType(EventType.PURCHASE);
								event.setName(purchase.getProducts().get(0))
										.setPrice(price)
										.setCurrency(currency)
										.setOrderId(purchase.getOrderId())
										.send();


								Log.i("handlePurchase",url);

								// A statusCode equal to ErrorCode_Success (0) counts as success;
								// any other code is recorded through addHttpFailureEvent with its
								// statusDesc. Network failures and malformed JSON are only logged.
								NetworkSupport.httpPost(url,params,new ISdkHttpResponse() {
									@Override
									public void onSuccess(int i, String s) {
										try {
											JSONObject json=new JSONObject(s);
											int code=json.getInt("statusCode");
											String desc=json.getString("statusDesc");
											if(code==ErrorCode.ErrorCode_Success.getId()) {
												Log.v(Tag, "recharge success");
											}else {
												Ta2Sdk.getInstance().addHttpFailureEvent(url, code, desc);
												Log.v(Tag, "recharge failed");
											}
										}catch (JSONException e){
											e.printStackTrace();
											Log.v(Tag, "recharge json invalid");
										}
									}

									@Override
									public void onFailure(int i, String s) {
										Log.v(Tag, "onFailure "+s);
									}
								});


							}
						}
					}
			);
	}

	public void pay(String productId, String orderid,String orderInfo){


		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Log.v(Tag,"onBillingSetupFinished:"+productId);
					QueryProductDetailsParams queryProductDetailsParams =
							QueryProductDetailsParams.newBuilder()
							.setProductList(
									ImmutableList.of(
											QueryProductDetailsParams.Product.newBuilder()
													.setProductId(productId)
													.setProductType(BillingClient.ProductType.INAPP)
													.build()))
							.build();

					Log.v(Tag,"start query product data:"+productId);
					billingClient.queryProductDetailsAsync(
							queryProductDetailsParams,
							new ProductDetailsResponseListener() {
								public void onProductDetailsResponse(BillingResult billingResult,
																	 List<ProductDetails> productDetailsList) {
									// process returned productDetailsList

									Log.v(Tag,"onProductDetailsResponse:"+productDetailsList.size());

									// An empty result means the product id is not known to the
									// store as an INAPP product, and no purchase sheet is shown.
									if (productDetailsList!=null && productDetailsList.size()!=0){
										Log.v(Tag,"onProductDetailsResponse "+productDetailsList.size());

										ProductDetails  productDetail=productDetailsList.get(0);
										// Micros are converted to units, so 990000 micros becomes
										// 0.99. One-time offer details apply because the query
										// asks for INAPP products.
										double priceMoney = productDetailsList.get(0).getOneTimePurchaseOfferDetails().getPriceAmountMicros() / (1000 * 1000.0);//价格
										String currencyCode = productDetailsList.get(0).getOneTimePurchaseOfferDetails().getPriceCurrencyCode();//货币类型
										JSONObject json=new JSONObject();
										try {
											json.put("price",priceMoney);
											json.put("cur",currencyCode);
										}catch (Exception e){

										}

										// extra looks like {"price":0.99,"cur":"USD"} and travels
										// with the purchase so handlePurchase can report price and
										// currency.
										String   extra=json.toString();

										ImmutableList productDetailsParamsList =
												ImmutableList.of(
														BillingFlowParams.ProductDetailsParams.newBuilder()
																// 检索您先前查询的 ProductDetails 对象
																.setProductDetails(productDetailsList.get(0))
																.build()
												);

										BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
												.setProductDetailsParamsList(productDetailsParamsList)
												.setObfuscatedAccountId(orderid)
												.setObfuscatedProfileId(extra)
												.build();

										// 展示购买界面
										BillingResult billingResult2 = billingClient.launchBillingFlow(mainActivity, billingFlowParams);
										// OK only means the sheet was shown; the purchase result
										// arrives later in purchasesUpdatedListener.
										if(billingResult2.getResponseCode() == BillingClient.BillingResponseCode.OK){
											Log.v(Tag,"launchBillingFlow success:");
										}else {
											Log.v(Tag,"launchBillingFlow error: "+billingResult2.getDebugMessage());
										}

									}else {
										Log.v(Tag,"onProductDetailsResponse productDetailsList is null:"+productId);
									}
								}
							}
					);


				}else {
					Log.v(Tag,"onBillingSetupFinished error: "+billingResult.getDebugMessage());
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				Log.v(Tag,"onBillingServiceDisconnected error");
			}
		});

	}


	/**
	 * Connects, queries owned INAPP purchases and hands each one to handlePurchase, so purchased
	 * but unconsumed items are consumed and reported now. A failed setup, a failed query or a
	 * disconnect does nothing.
	 */
	public void restorePurcharge(){
		//执行查询
		billingClient.startConnection(new BillingClientStateListener(){

			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					//查询已购商品，0 成功
					billingClient.queryPurchasesAsync(
							QueryPurchasesParams.newBuilder()
									.setProductType(BillingClient.ProductType.INAPP)
									.build(),
							new PurchasesResponseListener() {
								public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
									// check billingResult, then handle each returned purchase
									if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
										for (Purchase purchase: purchases) {
											handlePurchase(purchase);
										}
									}
								}
							}
					);
				}

			}

			@Override
			public void onBillingServiceDisconnected() {
				//连接失败时不做处理
			}
		});


	}

	/**
	 * Restores again on every resume, so purchases completed while the app was away are handled.
	 */
	public void onResume(Activity outsideActivity) {
		  restorePurcharge();
	}
}
