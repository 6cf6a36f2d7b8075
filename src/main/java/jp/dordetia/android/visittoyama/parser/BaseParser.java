/*
 * Base for parsers that fetch XML by POSTing form parameters, encoded as UTF-8, through HttpUtils.
 * getXmlString turns a null response body into an empty string, so subclasses never receive null.
 */
package jp.dordetia.android.visittoyama.parser;

import java.util.List;

import jp.dordetia.android.visittoyama.util.HttpUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Webサービスからの応答を解析するパーサの基底クラス.
 */
public abstract class BaseParser {

    /**
     * 指定URLへパラメータをPOSTし、応答(XML)を取得する.
     *
     * @param url 通信先URL
     * @param params FORMパラメータ
     * @return 応答ボディ、失敗時は空文字
     */
    protected String getXmlString(String url, List<NameValuePair> params) {
        String body = HttpUtils.getResponseBody(url, URLEncodedUtils.format(params, "UTF-8"), HttpUtils.METHOD_POST);
        return body == null ? "" : body;
    }
}
