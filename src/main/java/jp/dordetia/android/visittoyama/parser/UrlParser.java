/*
 * Pulls values out of an XML web API response with a pull parser, reading events in order and
 * stopping at the first element that settles the result. Both methods read the Status element's
 * text as an integer, and that value decides what later elements mean. Neither method keeps state
 * between calls.
 */
package jp.dordetia.android.visittoyama.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import jp.dordetia.android.visittoyama.vo.GetUrlForTopVo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * URL取得表示WebAPIのレスポンスをパースするクラス
 *
 */
public class UrlParser {

    /**
     * レスポンスから地図データのダウンロードURLを取り出す
     * @param response レスポンス
     * @return URL
     */
	public String parse(String response){
		// Stays null unless the method returns early, so a missing Url element, a non-200 status
		// or a parse error all give null.
		String retUrl = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
            parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.START_TAG:
					String startTag = parser.getName();
					if ("Status".equals(startTag)) {
						int status = Integer.parseInt(parser.nextText());
						if (status != 200) {
							return retUrl;
						}
					} else if ("Url".equals(startTag)) {
						// The first Url wins. For example, Status 200 followed by Url returns that
						// URL, while Status 404 returns null before any Url is read.
						return parser.nextText();
					}
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retUrl;
	}

	/**
	 * トップ画面からの呼び出し用
	 * @param response
	 * @return パース結果（ステータス900またはパース失敗時はnull）
	 */
	public GetUrlForTopVo parseForTop(String response){
		XmlPullParser parser = Xml.newPullParser();
		GetUrlForTopVo vo = new GetUrlForTopVo();
		// Starts at 0, which matches neither 200 nor 201, so any Url, Title or Message that comes
		// before Status is ignored.
		int status = 0;
		try {
			parser.setInput(new StringReader(response));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String nodeName = parser.getName();
					if (nodeName.equals("Status")) {
						status = Integer.parseInt(parser.nextText());
						if (status == 900) {
                            return null;
						}

					} else if (nodeName.equals("Url") && status == 200) {
						vo.setSuccess(true);
						vo.setUrl(parser.nextText());
						// A 201 response never sets success, so the vo it returns holds only Title
						// and Message.
						return vo;
					}
                    else if (nodeName.equals("Title") && status == 201) {
						vo.setTitle(parser.nextText());
					}
                    else if (nodeName.equals("Message") && status == 201) {
						vo.setMessage(parser.nextText());
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// A parse error gives null, the same as status 900, so callers can't tell the two
			// apart.
			vo = null;
		} catch (IOException e) {
			e.printStackTrace();
			vo = null;
		}
		return vo;
	}
}
