/*
 * Scans the XML for the first Status element and returns true only when its text is the number
 * 200. Parsing stops at that element. A response without Status, or an XML or I/O error, yields
 * false.
 */
package jp.dordetia.android.visittoyama.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * クーポン利用済み処理のレスポンス解析（履歴に追加済）
 *
 */
public class CouponHistoryParser {

	public boolean parse(String mXml) {
		
		XmlPullParser mParser = Xml.newPullParser();
		boolean mResult = false;
		
		try {
			mParser.setInput(new StringReader(mXml));
			
			int event = mParser.getEventType();
			
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = null;
				
				switch (event) {
				case XmlPullParser.START_TAG:
					name = mParser.getName();
					
					if("Status".equals(name)) {
						if(Integer.parseInt(mParser.nextText()) == 200) {
							mResult = true;
						}
						// Returning here ignores everything after the first Status, including any
						// later Status elements.
						return mResult;
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = mParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mResult;
	}

}
