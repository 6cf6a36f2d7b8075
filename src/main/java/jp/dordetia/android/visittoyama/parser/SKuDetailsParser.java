/*
 * Maps a product-details JSON string onto a SkuDetailsVo by reading five string keys. If the text
 * is not JSON or any of those keys is missing, JSONException is caught and null is returned
 * instead of a partly filled object.
 */
package jp.dordetia.android.visittoyama.parser;

import android.util.Log;

import jp.dordetia.android.visittoyama.vo.SkuDetailsVo;

import org.json.JSONException;
import org.json.JSONObject;

public class SKuDetailsParser {

	public SkuDetailsVo parse(String mJson) {
		
		SkuDetailsVo mVo = null;
		
		try {
			JSONObject mObj = new JSONObject(mJson);
			mVo = new SkuDetailsVo();
			mVo.setProductId(mObj.getString("productId"));
			mVo.setType(mObj.getString("type"));
			// The price is kept as the string given in the JSON, not as a number.
			mVo.setPrice(mObj.getString("price"));
			mVo.setTitle(mObj.getString("title"));
			mVo.setDescription(mObj.getString("description"));
		} catch (JSONException e) {
			e.printStackTrace();
			mVo = null;
		}
		return mVo;
	}

	private void printDebugLog(SkuDetailsVo mVo) {
		
		Log.d("VisitToyama", "***** SkuDetailsVo *****");
		Log.d("VisitToyama", "productId:" + mVo.getProductId());
		Log.d("VisitToyama", "type:" + mVo.getType());
		Log.d("VisitToyama", "price:" + mVo.getPrice());
		Log.d("VisitToyama", "title:" + mVo.getTitle());
		Log.d("VisitToyama", "description:" + mVo.getDescription());
	}
	
}
