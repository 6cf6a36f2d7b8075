/*
 * Converts a purchase record given as a JSON string into a BuyIntentVo, copying seven fields by
 * key. A null result means the text was not JSON, or a required key was missing or held a value
 * that could not be converted, since JSONObject's typed getters throw JSONException in those
 * cases.
 */
package jp.dordetia.android.visittoyama.parser;

import android.util.Log;

import jp.dordetia.android.visittoyama.vo.BuyIntentVo;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyIntentParser {
	
	
	public BuyIntentVo parse(String mJson) {
		
		BuyIntentVo mVo = null;
		            
		try {
			JSONObject mObj = new JSONObject(mJson);
			mVo = new BuyIntentVo();
			mVo.setOrderId(mObj.getString("orderId"));
			mVo.setPackageName(mObj.getString("packageName"));
			mVo.setProductId(mObj.getString("productId"));
			mVo.setPurchaseTime(mObj.getLong("purchaseTime"));
			mVo.setPurchaseState(mObj.getInt("purchaseState"));
			mVo.setDeveloperPayload(mObj.getString("developerPayload"));
			mVo.setPurchaseToken(mObj.getString("purchaseToken"));
		} catch (JSONException e) {
			e.printStackTrace();
			// Discarding the partly filled object means callers see either every field set or
			// null, never a mix.
			mVo = null;
		}
		return mVo;
	}



	private void printDebugLog(BuyIntentVo mVo) {
		Log.d("VisitToyama", "***** BuyIntentVo *****");
		Log.d("VisitToyama", "orderId:" + mVo.getOrderId());
		Log.d("VisitToyama", "packageName:" + mVo.getPackageName());
		Log.d("VisitToyama", "productId:" + mVo.getProductId());
		Log.d("VisitToyama", "purchaseTime:" + mVo.getPurchaseTime());
		Log.d("VisitToyama", "purchaseState:" + mVo.getPurchaseState());
		Log.d("VisitToyama", "developerPayload:" + mVo.getDeveloperPayload());
		Log.d("VisitToyama", "purchaseToken:" + mVo.getPurchaseToken());
	}
	
}
