/*
 * Sends the auth code and a publish id to the magazine-deletion URL through getXmlString and
 * writes the response text to the debug log. Nothing is parsed or returned, so callers get no
 * result from this call.
 */
package jp.dordetia.android.visittoyama.parser;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.UrlGenerator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteMagazineParser extends BaseParser {

	private Context mContext;
	
	public DeleteMagazineParser(Context mContext) {
		this.mContext = mContext;
	}
	
	public void parse(String mPublishId) {
		
		List<NameValuePair> mData = new ArrayList<NameValuePair>();
		mData.add(new BasicNameValuePair("Code", FileUtil.getAuthCode(mContext)));
		// The publish id goes in the pcode field, the same key MapDownloadParser uses for its
		// request.
		mData.add(new BasicNameValuePair("pcode", mPublishId));

		String mUrl = UrlGenerator.getDeleteMagazine();
		String mXml = getXmlString(mUrl, mData);

		Log.d("VisitToyama", mXml);

	}
	
}
