/*
 * Fetches the registered magazine list for the stored auth code, caches the raw XML and turns it
 * into RegistPublishItem objects. The one-argument parse is also used on cached XML. Only items
 * whose map_flag is 1 are kept, and each kept item is marked as downloaded or not through
 * DatabaseHelper. The no-argument parse returns null when the response is empty, and parse(String)
 * returns null on an XML or I/O error.
 */
package jp.dordetia.android.visittoyama.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import jp.dordetia.android.visittoyama.sqlite.DatabaseHelper;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.UrlGenerator;
import jp.dordetia.android.visittoyama.vo.RegistPublishItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MagazineListParser extends BaseParser {

	private Context mContext;
	
	public MagazineListParser(Context mContext) {
		this.mContext = mContext;
	}
	
	public List<RegistPublishItem> parse() {
	
		List<RegistPublishItem> mList = null;

		List<NameValuePair> mData = new ArrayList<NameValuePair>();
		mData.add(new BasicNameValuePair("Code", FileUtil.getAuthCode(mContext)));

		String mUrl = UrlGenerator.getUserMagazineList();
		String mXml = getXmlString(mUrl, mData);
		
		// The cache is overwritten only when the server returned text, so an empty response leaves
		// the previously cached list in place.
		if(!TextUtils.isEmpty(mXml)) {
		
			//　登録された雑誌の一覧情報を上書き保存
			FileUtil.saveMagazineListXml(mContext, mXml);
			
			// Saving happens before parsing, so a malformed response is still written to the cache
			// even though this call then returns null.
			mList = parse(mXml);
			
		}
		
		return mList;
		
	}

	/**
	 * サーバから取得 または キャッシュからの一覧読み込みで共通利用
	 */
	public List<RegistPublishItem> parse(String mXml) {
		
		XmlPullParser mParser = Xml.newPullParser();
		List<RegistPublishItem> mList = new ArrayList<RegistPublishItem>();
		
		try {
			mParser.setInput(new StringReader(mXml));
			
			int event = mParser.getEventType();
			RegistPublishItem mItem = null;
			DatabaseHelper mDb = new DatabaseHelper(mContext);
			
			while(event!= XmlPullParser.END_DOCUMENT) {
				
				switch (event) {
				case XmlPullParser.END_TAG:
					String etag = mParser.getName();
					if ("publishs".equals(etag)) { // エレメントの終わり
						// The check runs at the end tag, after every child field, including
						// map_flag, has been read; an item with map_flag 0 is dropped and never
						// reaches the list.
						if(mItem.isDownloadMapEnabled()) {
							// The downloaded flag comes from isExistsDownloadMap keyed by the
							// publish id, not from the XML.
							mItem.setDownloaded(mDb.isExistsDownloadMap(mItem.getPublishId()));
							mList.add(mItem);
						}
						mItem = null;
					}
					break;
					
				case XmlPullParser.START_TAG:	// エレメントの始まり
					
					String tag = mParser.getName();
					
					if ("publishs".equals(tag)) { // エレメント開始タグ
						mItem = new RegistPublishItem();
					} else if ("publish_name".equals(tag)) {
						// 雑誌データ
						mItem.setPublishName(mParser.nextText());
					} else if ("publish_product_code".equals(tag)) {
						mItem.setPublish_product_code(mParser.nextText());
					} else if ("publish_type_name".equals(tag)) {
						mItem.setPublishTypeName(mParser.nextText());
					} else if ("publish_simage_filename".equals(tag)) {
						mItem.setPublishImageFilename(mParser.nextText());
					} else if ("isbn_code".equals(tag)) {
						mItem.setPublishId(mParser.nextText());
					} else if ("edate".equals(tag)) {
						mItem.setEdate(mParser.nextText());
					} else if ("map_flag".equals(tag)) {
						// Only the exact text "1" enables downloads; an empty tag or any other
						// value, such as " 1" or "true", disables it.
						String mFlag = mParser.nextText();
						// 1:地図ダウンロード可能、0:地図ダウンロード不可
						mItem.setDownloadMapEnabled(!TextUtils.isEmpty(mFlag) && mFlag.equals("1"));
					} else if ("Version".equals(tag)) {
						String version = mParser.nextText();
						// Empty Version or Size tags are skipped, so the item keeps whatever value
						// it held before.
						if (!TextUtils.isEmpty(version)) {
							mItem.setVersion(version);
						}
					} else if ("Size".equals(tag)) {
						String filesize = mParser.nextText();
						if (!TextUtils.isEmpty(filesize)) {
							mItem.setFileSize(filesize);
						}
					} else if ("Locale".equals(tag)) {
						try {
							mItem.setLocale(Integer.parseInt(mParser.nextText()));
						} catch (NumberFormatException e) {
							// 空のことがあるのでデフォルト値1を設定する
							mItem.setLocale(1);
						}
						
					} else if ("Coupon".equals(tag)) {
						// クーポンの有無、0:なし、 1:あり
						try {
							// Only the number 1 sets the coupon flag; 0, 2 or non-numeric text all
							// give false.
							mItem.setHasCoupon(Integer.parseInt(mParser.nextText()) == 1);
						} catch (NumberFormatException e) {
							mItem.setHasCoupon(false);
						}
					}	
				}
				event = mParser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
			mList = null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			mList = null;
		}
		return mList;
	}

}
