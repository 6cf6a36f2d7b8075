package jp.dordetia.android.visittoyama;

/**
 * アプリケーション構成クラス
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
