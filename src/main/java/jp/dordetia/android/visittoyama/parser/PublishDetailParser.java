/*
 * Parses a single publication's detail XML into one PublishDetailVo, matching tags by exact name
 * and ignoring the rest. The object is created up front, so missing tags just leave fields unset,
 * while an XML or I/O error returns null.
 */
package jp.dordetia.android.visittoyama.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import jp.dordetia.android.visittoyama.vo.PublishDetailVo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 雑誌の詳細情報を取得するパーサー
 *
 */
public class PublishDetailParser {
	
	public PublishDetailVo parse(String mXml) {

		PublishDetailVo mVo = new PublishDetailVo();
		XmlPullParser mParser = Xml.newPullParser();
		
		try {
			mParser.setInput(new StringReader(mXml));
			
			int event = mParser.getEventType();
			
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = null;
				
				// Only start tags matter because every field is read with nextText, which itself
				// moves the parser to the matching end tag.
				switch (event) {
				case XmlPullParser.START_TAG:
					name = mParser.getName();
					
					if("isbn_code".equals(name)) {
						mVo.setPublishId(mParser.nextText());
					} else if("product_id".equals(name)) {
						mVo.setProductId(mParser.nextText());						
					} else if("publish_product_code".equals(name)) {
						mVo.setPublishProductCode(mParser.nextText());
					} else if("publish_name".equals(name)) {
						mVo.setPublishName(mParser.nextText());
					} else if("publish_type_name".equals(name)) {
						mVo.setPublishTypeName(mParser.nextText());
					} else if("edate".equals(name)) {
						mVo.setEdate(mParser.nextText());
					} else if("purchase_flag".equals(name)) {
						// A flag counts as set only when its text is the number 1; any other
						// number gives false, and non-numeric text throws NumberFormatException,
						// which this method does not catch.
						mVo.setPurchasedItem(Integer.parseInt(mParser.nextText()) == 1);
					} else if("download_flag".equals(name)) {
						mVo.setDownloaded(Integer.parseInt(mParser.nextText()) == 1);
					}
					
					break;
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
