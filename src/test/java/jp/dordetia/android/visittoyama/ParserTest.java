/*
 * Feeds small hand-written JSON and XML strings to each parser and checks the value objects
 * returned: a complete input, and at least one input that must give null or false. The parsers are
 * built fresh for each call, except UrlParser, which one test reuses across its calls. The zip
 * test writes a real archive into a temporary folder and reads its summary back through
 * FileUtil.getZipFileInformation.
 */
package jp.dordetia.android.visittoyama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.dordetia.android.visittoyama.parser.BuyIntentParser;
import jp.dordetia.android.visittoyama.parser.CouponDownloadParser;
import jp.dordetia.android.visittoyama.parser.CouponHistoryParser;
import jp.dordetia.android.visittoyama.parser.GetPurchasedListParser;
import jp.dordetia.android.visittoyama.parser.PublishDetailParser;
import jp.dordetia.android.visittoyama.parser.SKuDetailsParser;
import jp.dordetia.android.visittoyama.parser.UrlParser;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.vo.BuyIntentVo;
import jp.dordetia.android.visittoyama.vo.CouponVo;
import jp.dordetia.android.visittoyama.vo.GetUrlForTopVo;
import jp.dordetia.android.visittoyama.vo.PublishDetailVo;
import jp.dordetia.android.visittoyama.vo.PurchasedListVo;
import jp.dordetia.android.visittoyama.vo.ZipFileInformationVo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsers that no screen calls, and the zip summary through the zip replacement. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /**
     * JUnit creates the folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void billingJsonParsersReadEveryKeyAndGiveNullOnAMissingOne() {
        // All seven purchase keys are present.
        BuyIntentVo buy = new BuyIntentParser().parse("{\"orderId\":\"o1\",\"packageName\":\"p\",\"productId\":\"g1\","
                + "\"purchaseTime\":1400000000000,\"purchaseState\":0,\"developerPayload\":\"d\",\"purchaseToken\":\"t\"}");
        assertEquals("o1", buy.getOrderId());
        // The time is read as a long; 1400000000000 is beyond the int range.
        assertEquals(1400000000000L, buy.getPurchaseTime());
        assertEquals("t", buy.getPurchaseToken());
        // A missing key makes the parser return null, not a partly filled object.
        assertNull(new BuyIntentParser().parse("{\"orderId\":\"o1\"}"));

        assertEquals("300", new SKuDetailsParser().parse("{\"productId\":\"g1\",\"type\":\"inapp\",\"price\":\"300\","
                + "\"title\":\"Guide\",\"description\":\"d\"}").getPrice());
        // Without price, title and description the parser returns null.
        assertNull(new SKuDetailsParser().parse("{\"productId\":\"g1\",\"type\":\"inapp\"}"));
    }

    @Test
    public void publishXmlParsersReadEachItem() {
        // The second entry has no publish_name and a Locale of 2.
        List<PurchasedListVo> list = new GetPurchasedListParser().parse("<r><publishs><id>7</id><isbn_code>978A</isbn_code>"
                + "<publish_name>Guide A</publish_name><Locale></Locale></publishs>"
                + "<publishs><id>8</id><isbn_code>978B</isbn_code><Locale>2</Locale></publishs></r>");
        assertEquals(2, list.size());
        assertEquals("978A", list.get(0).getPublishId());
        assertEquals("Guide A", list.get(0).getPublishName());
        // An empty Locale element gives 1.
        assertEquals(1, list.get(0).getLocale());
        assertEquals(2, list.get(1).getLocale());

        PublishDetailVo detail = new PublishDetailParser().parse("<r><isbn_code>978A</isbn_code><edate>2099-12-31</edate>"
                + "<purchase_flag>1</purchase_flag><download_flag>0</download_flag></r>");
        assertEquals("978A", detail.getPublishId());
        assertEquals("2099-12-31", detail.getEdate());
        // purchase_flag 1 and download_flag 0 become true and false.
        assertTrue(detail.isPurchasedItem());
        assertFalse(detail.isDownloaded());
        // A truncated document gives null.
        assertNull(new PublishDetailParser().parse("<r><isbn_code>"));
    }

    @Test
    public void couponParsersCheckStatusAndDates() {
        List<CouponVo> coupons = new CouponDownloadParser().parse("<r><Status>200</Status><Coupon><Cpid>5</Cpid>"
                + "<Name>Tea</Name><TermsEnd>2030-03-31</TermsEnd><Lat></Lat></Coupon></r>");
        assertEquals(1, coupons.size());
        assertEquals(5, coupons.get(0).getCouponId());
        assertEquals("Tea", coupons.get(0).getName());
        // Date.getYear counts from 1900, so 2030 reads as 130.
        assertEquals(2030 - 1900, coupons.get(0).getTermsEnd().getYear());
        // A status other than 200 gives null, even with a coupon present.
        assertNull(new CouponDownloadParser().parse("<r><Status>500</Status><Coupon><Cpid>5</Cpid></Coupon></r>"));
        // A TermsEnd that is not in the 2030-03-31 form gives null for the whole list.
        assertNull(new CouponDownloadParser().parse("<r><Status>200</Status><Coupon><TermsEnd>31/03</TermsEnd></Coupon></r>"));

        // The history parser answers whether the status is 200.
        assertTrue(new CouponHistoryParser().parse("<r><Status>200</Status></r>"));
        assertFalse(new CouponHistoryParser().parse("<r><Status>400</Status></r>"));
    }

    @Test
    public void urlParserFollowsTheStatus() {
        UrlParser parser = new UrlParser();
        assertEquals("http://h/a.zip", parser.parse("<r><Status>200</Status><Url>http://h/a.zip</Url></r>"));
        // A status other than 200 gives null, even though a Url is present.
        assertNull(parser.parse("<r><Status>404</Status><Url>http://h/a.zip</Url></r>"));

        GetUrlForTopVo ok = parser.parseForTop("<r><Status>200</Status><Url>http://h/top</Url></r>");
        assertTrue(ok.isSuccess());
        assertEquals("http://h/top", ok.getUrl());
        // Status 201 gives a notice with a title and message instead of a URL.
        GetUrlForTopVo notice = parser.parseForTop("<r><Status>201</Status><Title>T</Title><Message>M</Message></r>");
        assertFalse(notice.isSuccess());
        assertEquals("T", notice.getTitle());
        assertEquals("M", notice.getMessage());
        // A status that is neither 200 nor 201 gives null.
        assertNull(parser.parseForTop("<r><Status>900</Status><Url>http://h/top</Url></r>"));
    }

    @Test
    public void zipInformationCountsEntriesAndSizes() throws Exception {
        File zip = tmp.newFile("978A.zip");
        // Closing the stream writes the archive's central directory; only then can the file be
        // read back as a zip.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The directory entry counts as one of the three entries.
            out.putNextEntry(new ZipEntry("978A/"));
            out.putNextEntry(new ZipEntry("978A/spot.sqlite"));
            out.write(new byte[1000]);
            out.putNextEntry(new ZipEntry("978A/info/index.html"));
            out.write("<html></html>".getBytes("UTF-8"));
        }
        ZipFileInformationVo info = FileUtil.getZipFileInformation(zip);
        assertEquals(3, info.getCount());
        // 1000 bytes plus the 13 bytes of "<html></html>" (6 + 7) make 1013.
        assertEquals(1013, info.getTotalSize());
        assertEquals("978A.zip", info.getName());
        // An empty file that is not a zip gives null.
        assertNull(FileUtil.getZipFileInformation(tmp.newFile("978A.txt")));
    }
}
