/*
 * Base screen that hides the title bar and switches the app's display language at run time. The
 * int overloads map a Constants.Locale code to a java.util.Locale language string and delegate to
 * the String overloads. Those set both the process default locale and the resource configuration,
 * and can persist the language under the preference key "language". getLocaleInt and getLocale
 * read back from Locale.getDefault, so they report whatever the last setLocale call applied, or
 * the system default before any call.
 */
package jp.dordetia.android.visittoyama;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import java.util.Locale;

import jp.dordetia.android.visittoyama.util.Constants;

/**
 *  Activity各種の基底クラス<br>
 *  各種共通処理をまとめる<br>
 *
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The title-bar request in this method must run before any setContentView, so subclasses have
     * to call super.onCreate before inflating their layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // タイトルバーを表示しない
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * 表示言語を設定する<br>
     * Preferenceは更新しない<br>
     * 
     * @param localeInt
     *            表示言語を示すint値
     */
    protected final void setLocale(int localeInt) {
        setLocale(localeInt, false);
    }

    /**
     * 表示言語を設定する<br>
     * Preferenceを更新するかを指定できる<br>
     * 
     * @param localeInt
     *            表示言語を示すint値(0:日本語、1:英語、2:台湾語)
     * @param isSave
     *            Preferenceを更新するか
     */
    protected final void setLocale(int localeInt, boolean isSave) {
        // Any value other than the three known codes falls through every branch, so neither the
        // locale nor the preference changes.
        if (localeInt == Constants.Locale.JAPANESE) {
            setLocale(Locale.JAPANESE.getLanguage(), isSave);
        } else if (localeInt == Constants.Locale.ENGLISH) {
            setLocale(Locale.ENGLISH.getLanguage(), isSave);
        } else if (localeInt == Constants.Locale.TAIWAN) {
            // Only the language part of Locale.TAIWAN is passed on, so the applied locale carries
            // no country.
            setLocale(Locale.TAIWAN.getLanguage(), isSave);
        }
    }

    /**
     * 表示言語を設定する<br>
     * Preferenceは更新しない<br>
     * 
     * @param language
     *            表示言語を示す文字列
     */
    protected final void setLocale(String language) {
        setLocale(language, false);
    }

    /**
     * 表示言語を設定する<br>
     * Preferenceを更新するかを指定できる<br>
     * 
     * @param language
     *            表示言語を示す文字列
     * @param isSave
     *            Preferenceを更新するか
     */
    protected final void setLocale(String language, boolean isSave) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Only resources fetched after this call use the new language; views already on screen
        // keep their text until they are reloaded.
        getResources().updateConfiguration(config, null);
        if (isSave) {
            saveLocale(language);
        }
    }

    /**
     * 表示言語のPreferenceを更新する<br>
     * 
     * @param language
     *            表示言語を示す文字列
     */
    private final void saveLocale(String language) {
        // commit writes the preference synchronously before returning.
        PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putString("language", language)
                .commit();
    }

    /**
     * 現在の表示言語を示すint値を取得する<br>
     * 日本語、英語、台湾語のみ判断し、それ以外は英語とする<br>
     * 
     * @return 表示言語を示すint値
     */
    protected final int getLocaleInt() {
        // English is the fallback: a default language such as "fr" matches no branch and returns
        // Constants.Locale.ENGLISH.
        int localeInt = Constants.Locale.ENGLISH;
        String language = Locale.getDefault().getLanguage();
        if (language.equals(Locale.JAPANESE.getLanguage())) {
            localeInt = Constants.Locale.JAPANESE;
        } else if (language.equals(Locale.ENGLISH.getLanguage())) {
            localeInt = Constants.Locale.ENGLISH;
        } else if (language.equals(Locale.TAIWAN.getLanguage())) {
            localeInt = Constants.Locale.TAIWAN;
        }
        return localeInt;
    }

    /**
     * 現在の表示言語を取得する<br>
     * 
     * @return 現在の表示言語
     */
    protected final Locale getLocale() {
        return Locale.getDefault();
    }
}
