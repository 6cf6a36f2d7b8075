/*
 * Turns a coupon-list XML response into CouponVo objects in one forward pass of an Android pull
 * parser. Each Coupon start tag creates a fresh object, the child tags that follow fill its
 * fields, and the matching end tag appends it to the result. A Status other than 200 returns null
 * at once, as does an XML, I/O or date-format error. So null signals failure, while an empty list
 * means the document held no Coupon elements.
 */
package jp.dordetia.android.visittoyama.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.dordetia.android.visittoyama.vo.CouponVo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CouponDownloadParser {
	
	/**
	 * Terms dates carry no time of day, so each parsed Date falls at midnight in the device's
	 * default time zone.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	
	public List<CouponVo> parse(String mXml) {
		
		XmlPullParser mParser = Xml.newPullParser();
		List<CouponVo> mList = new ArrayList<CouponVo>();
		
		try {
			mParser.setInput(new StringReader(mXml));
			
			CouponVo mVo = null;
			int event = mParser.getEventType();
			// The formatter is local to each call because SimpleDateFormat keeps mutable state and
			// is not thread-safe.
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.JAPAN);
			
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = null;
				
				switch (event) {
				case XmlPullParser.START_TAG:
					name = mParser.getName();
					
					// Returning null here drops any coupons already collected; the status text
					// must be digits, since Integer.parseInt throws NumberFormatException on other
					// text.
					if("Status".equals(name)) {
						if(Integer.parseInt(mParser.nextText()) != 200) {
							return null;
						}
					} else if("Coupon".equals(name)) {
						mVo = new CouponVo();
					} else if("Cpid".equals(name)) {
						// Each field setter writes into the object made by the latest Coupon tag,
						// and nextText leaves the parser on the field's end tag.
						mVo.setCouponId(Integer.parseInt(mParser.nextText()));
					} else if("mgdCode".equals(name)) {
						mVo.setSpotId(Integer.parseInt(mParser.nextText()));
					} else if("Name".equals(name)) {
						mVo.setName(mParser.nextText());
					} else if("Keyword".equals(name)) {
						mVo.setKeyword(mParser.nextText());
					} else if("Details".equals(name)) {
						mVo.setDetails(mParser.nextText());
					} else if("Conditions".equals(name)) {
						mVo.setConditions(mParser.nextText());
					} else if("Attentions".equals(name)) {
						mVo.setAttentions(mParser.nextText());
					} else if("NameJp".equals(name)) {
						mVo.setNameJp(mParser.nextText());
					} else if("KeywordJp".equals(name)) {
						mVo.setKeywordJp(mParser.nextText());
					} else if("DetailsJp".equals(name)) {
						mVo.setDetailsJp(mParser.nextText());
					} else if("ConditionsJp".equals(name)) {
						mVo.setConditionsJp(mParser.nextText());
					} else if("AttentionsJp".equals(name)) {
						mVo.setAttentionsJp(mParser.nextText());
					} else if("Image".equals(name)) {
						mVo.setImageMainUrl(mParser.nextText());
					} else if("TermsStart".equals(name)) {
						// A badly formed date throws ParseException, which ends the whole parse
						// with null rather than skipping one coupon.
						mVo.setTermsStart(sdf.parse(mParser.nextText()));
					} else if("TermsEnd".equals(name)) {
						mVo.setTermsEnd(sdf.parse(mParser.nextText()));
					} else if("ImageThumbnail".equals(name)) {
						mVo.setImageThumbnailUrl(mParser.nextText());
					} else if("Lat".equals(name)) {
						try {
							// 緯度が空文字などの場合が あるのでエラー処理
							mVo.setLatitude(Double.parseDouble(mParser.nextText()));	
						} catch (NumberFormatException e) {
						}
					} else if("Lon".equals(name)) {
						try {
						// 経度が空文字などの場合が あるのでエラー処理
							mVo.setLongitude(Double.parseDouble(mParser.nextText()));
						} catch (NumberFormatException e) {
						}
					} else if("SummaryOfItem".equals(name)) {
						mVo.setSummaryOfItem(mParser.nextText());							
					} else if("TitleImage".equals(name)) {
						mVo.setImageTitleUrl(mParser.nextText());
					} else if("SummaryOfItemJp".equals(name)) {
						mVo.setSummaryOfItemJp(mParser.nextText());	
					}
					
					break;
				case XmlPullParser.END_TAG:
					/*
					 * クーポンリストを取得した場合、
					 * クーポンとそれに紐づく観光スポットが複数存在するので、
					 * <Coupon> ～ </Coupon>で1つの情報として追加する
					 */
					name = mParser.getName();
					// A coupon is added only at its closing tag, once all of its child fields have
					// been read.
					if("Coupon".equals(name)) {
						mList.add(mVo);
					}
					break;
				}
				event = mParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			mList = null;
		} catch (IOException e) {
			e.printStackTrace();
			mList = null;
		} catch (ParseException e) {
			e.printStackTrace();
			mList = null;
		}
		return mList;
	}

}
