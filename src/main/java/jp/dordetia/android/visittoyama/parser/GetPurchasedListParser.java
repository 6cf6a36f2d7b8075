/*
 * Builds a list of PurchasedListVo from purchased-item XML, one object per publishs element. A
 * start tag creates the object, child tags fill it, and the end tag appends it and clears the
 * reference before the next element starts. An XML or I/O error returns null, while an empty list
 * means no publishs elements were found.
 */
package jp.dordetia.android.visittoyama.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import jp.dordetia.android.visittoyama.vo.PurchasedListVo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetPurchasedListParser {
	
	public List<PurchasedListVo> parse(String mXml) {
		
		List<PurchasedListVo> mList = new ArrayList<PurchasedListVo>();
		XmlPullParser mParser = Xml.newPullParser();
		
		try {
			mParser.setInput(new StringReader(mXml));
			
			PurchasedListVo mVo = null;
			int event = mParser.getEventType();
			
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = null;
				
				switch (event) {
				case XmlPullParser.START_TAG:
					name = mParser.getName();
					
					if("publishs".equals(name)) {
						mVo = new PurchasedListVo();
					} else if("id".equals(name)) {
						// A missing or non-numeric id leaves setId uncalled, and the item is still
						// added to the list.
						try {
							mVo.setId(Integer.parseInt(mParser.nextText()));	
						} catch (NumberFormatException e) {
						}
						
					} else if("isbn_code".equals(name)) {
						// isbn_code is stored as the publish id, the same mapping the
						// magazine-list and publish-detail parsers use.
						mVo.setPublishId(mParser.nextText());
					} else if("product_id".equals(name)) {
						mVo.setProductId(mParser.nextText());						
					} else if("publish_name".equals(name)) {
						mVo.setPublishName(mParser.nextText());
					} else if("publish_product_code".equals(name)) {
						mVo.setPublishProductCode(mParser.nextText());
					} else if("publish_type_name".equals(name)) {
						mVo.setPublishTypeName(mParser.nextText());
					} else if("publish_simage_filename".equals(name)) {
						mVo.setPublishSiImageFileName(mParser.nextText());
					} else if("Locale".equals(name)) {
						// Any non-numeric text, not only an empty tag, falls back to locale 1.
						try {
							mVo.setLocale(Integer.parseInt(mParser.nextText()));
						} catch (NumberFormatException e) {
							// 空のことがあるのでデフォルト値1を設定する
							mVo.setLocale(1);
						}
						
					}
					
					break;
				case XmlPullParser.END_TAG:
					name = mParser.getName();
					if("publishs".equals(name)) {
						mList.add(mVo);
						mVo = null;
					}
					break;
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
