/*
 * Reports the outcome of fetching a URL for the top screen as a success flag plus URL, title and
 * message text, each returned exactly as set.
 */
package jp.dordetia.android.visittoyama.vo;

/**
 * トップ画面からの呼び出し用URL取得結果VO.
 */
public class GetUrlForTopVo {

    /** URLを取得できた場合true */
    private boolean success;
    /** URL */
    private String url;
    /** タイトル */
    private String title;
    /** メッセージ */
    private String message;

    /**
     * Defaults to false, so an instance whose setSuccess was never called reads as a failure.
     */
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
