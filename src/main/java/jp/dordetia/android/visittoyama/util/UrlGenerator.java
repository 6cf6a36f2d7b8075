/*
 * Builds the app's endpoint URLs by appending fixed paths to a base host, and supplies the
 * User-Agent string that HttpUtils sends. The API, terms, privacy and credit URLs start from
 * getApiHost. The contact URLs start from getInfoHost, which without an argument uses the non-test
 * info host. Every method is static and builds a new String on each call.
 */
package jp.dordetia.android.visittoyama.util;

public class UrlGenerator {

    private static final String API_BASE = "https://api.example/toyama/";
    private static final String API_BASE_TEST = "http://api-test.example/toyama/";

    private static final String INFO_BASE = "http://info.example/";
    private static final String INFO_BASE_TEST = "http://info-test.example/";

    private static final String LOGIN_PUBLISH_WEB = "auth/login.php?type=publish_web";
    private static final String USER_REGIST = "auth/user_regist.php";
    private static final String USER_MAGAZINE_LIST = "md/magazine.list.php";
    private static final String MAGAZINE_IMAGE = "publish_image/";
    private static final String DELETE_MAGAZINE = "md/magazine.delete.php";

    private static final String CONTACT = "contact/";
    /**
     * A String.format template whose arguments go in the order version, OS, model and locale;
     * APP_ID is literal text.
     */
    private static final String CONTACT_PARAMETER = "?appid=APP_ID&version=%1$s&os=%2$s&model=%3$s&locale=%4$s";

    private static final String TERMS = "kiyaku/?header=0";
    private static final String PRIVACY_POLICY = "privacy/?header=0";
    private static final String CREDIT = "credit/?header=0";

    private static final String USER_AGENT = "Android mapviewer";

    private static final String PUBLISH_SEARCH = "md/publish_search.php";
    private static final String PUBLISH_SEARCH_DETAIL = "md/pg_map_dl_detail.php";
    private static final String DOWNLOAD = "md/download.php";

    /**
     * Every API URL below is built on this host, which always returns API_BASE.
     */
    public static final String getApiHost() {
        return API_BASE;
    }

    public static final String getInfoHost() {
        return getInfoHost(false);
    }

    /**
     * true selects INFO_BASE_TEST and false selects INFO_BASE.
     */
    public static final String getInfoHost(boolean isTest) {
        return isTest ? INFO_BASE_TEST : INFO_BASE;
    }

    public static final String getLoginPublishWeb() {
        // Paths are appended directly, so each base host must keep its trailing slash for the
        // result to form a valid path.
        return new StringBuilder(getApiHost()).append(LOGIN_PUBLISH_WEB).toString();
    }

    public static final String getUserRegist() {
        return new StringBuilder(getApiHost()).append(USER_REGIST).toString();
    }

    public static final String getUserMagazineList() {
        return new StringBuilder(getApiHost()).append(USER_MAGAZINE_LIST).toString();
    }

    public static final String getMagazineImage() {
        return new StringBuilder(getApiHost()).append(MAGAZINE_IMAGE).toString();
    }

    public static final String getDeleteMagazine() {
        return new StringBuilder(getApiHost()).append(DELETE_MAGAZINE).toString();
    }

    public static final String getContact() {
        return new StringBuilder(getInfoHost()).append(CONTACT).toString();
    }

    public static final String getContactWithParam() {
        // Returns the template still unformatted, so callers fill %1$s to %4$s with String.format
        // before use.
        return new StringBuilder(getInfoHost()).append(CONTACT + CONTACT_PARAMETER).toString();
    }

    public static final String getTerms() {
        // Built on the API host, not the info host, with header=0 already in the query.
        return new StringBuilder(getApiHost()).append(TERMS).toString();
    }

    public static final String getPrivacyPolicy() {
        return new StringBuilder(getApiHost()).append(PRIVACY_POLICY).toString();
    }

    public static final String getCredit() {
        return new StringBuilder(getApiHost()).append(CREDIT).toString();
    }

    public static final String getUserAgent() {
        // Sent as the User-Agent header by every HttpUtils request.
        return USER_AGENT;
    }

    public static final String getPublishSearch() {
        return new StringBuilder(getApiHost()).append(PUBLISH_SEARCH).toString();
    }

    public static final String getPublishSearchDetail() {
        return new StringBuilder(getApiHost()).append(PUBLISH_SEARCH_DETAIL).toString();
    }


    public static final String getDownload() {
        return new StringBuilder(getApiHost()).append(DOWNLOAD).toString();
    }
}
