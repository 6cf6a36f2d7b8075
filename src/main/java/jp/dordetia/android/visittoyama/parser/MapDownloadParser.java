/*
 * Asks the server for a publication's map download information, sending the auth code, publish id
 * and locale, and parses the XML reply into a MapDownloadInfoVo. The one-argument parse can also
 * be given XML directly. Each recognised start tag overwrites its field, so if a tag appears twice
 * the last value wins.
 */
package jp.dordetia.android.visittoyama.parser;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.UrlGenerator;
import jp.dordetia.android.visittoyama.vo.MapDownloadInfoVo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 地図データのダウンロードURLを取得
 *
 */
public class MapDownloadParser extends BaseParser {

	private Context mContext;
	
	public MapDownloadParser(Context mContext) {
		this.mContext = mContext;
	}
	
	public MapDownloadInfoVo parse(String mPublishId, int mLocale) {
		
		List<NameValuePair> mData = new ArrayList<NameValuePair>();
		mData.add(new BasicNameValuePair("Code", FileUtil.getAuthCode(mContext)));
		mData.add(new BasicNameValuePair("pcode", mPublishId));
		// The locale is sent as its decimal text, so 1 becomes "1".
		mData.add(new BasicNameValuePair("locale", String.valueOf(mLocale)));

		String mUrl = UrlGenerator.getDownload();
		String mXml = getXmlString(mUrl, mData);
		
		return parse(mXml);
	}

	public MapDownloadInfoVo parse(String mXml) {
		
		XmlPullParser mParser = Xml.newPullParser();
		// The result object exists before parsing, so a reply with none of the tags still returns
		// a non-null MapDownloadInfoVo with no fields set; only an XML or I/O error returns null.
		MapDownloadInfoVo mVo = new MapDownloadInfoVo();
		
		try {
			mParser.setInput(new StringReader(mXml));

			int event = mParser.getEventType();
			
			while(event != XmlPullParser.END_DOCUMENT) {
				if(event == XmlPullParser.START_TAG) {
					String tag = mParser.getName();
					if(tag.equals("Pubcode")) {
						mVo.setPublishId(mParser.nextText());
					} else if(tag.equals("Pubname")) {
						mVo.setPublishName(mParser.nextText());
					} else if(tag.equals("Series")) {
						mVo.setSeries(mParser.nextText());
					} else if(tag.equals("Url")) {
						mVo.setUrl(mParser.nextText());
					} else if(tag.equals("Version")) {
						mVo.setVersion(mParser.nextText());
					} else if(tag.equals("Locale")) {
						// Locale is kept as text here, unlike the int locale sent in the request.
						mVo.setLocale(mParser.nextText());
					}
				}
				event = mParser.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			mVo = null;
			
		} catch (IOException e) {
			e.printStackTrace();
			mVo = null;
		}

		return mVo;
	}
	
}
