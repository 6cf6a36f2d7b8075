/*
 * Holds the details of one downloadable map publication, all as strings set one by one;
 * DataMethodsTest builds one by hand with an ID, name, series and version and passes it to
 * DatabaseHelper.registPublishData.
 */
package jp.dordetia.android.visittoyama.vo;

/**
 * 地図ダウンロード情報VO (md/download.php の応答).
 */
public class MapDownloadInfoVo {

    /** 刊行物ID (Pubcode) */
    private String publishId;
    /** 刊行物名 (Pubname) */
    private String publishName;
    /** シリーズ */
    private String series;
    /** バージョン */
    private String version;
    /** ダウンロードURL */
    private String url;
    /** ロケール */
    private String locale;

    /**
     * Kept as a String; the tests pass 13-digit numeric IDs such as 9784000000002.
     */
    public String getPublishId() {
        return publishId;
    }

    public void setPublishId(String publishId) {
        this.publishId = publishId;
    }

    public String getPublishName() {
        return publishName;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    /**
     * Version is text, so it is returned exactly as received with no parsing.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only a setter is defined for the locale, so its value cannot be read back through this
     * class.
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }
}
