/*
 * Information screen that sends six views to one click handler: close, the bundled manual, a
 * contact mail, and three remote pages (terms of use, privacy policy, credits). The manual opens
 * straight in InformationWebActivity from a local asset chosen by locale language. Each remote
 * page URL is built from UrlGenerator plus a locale parameter, and before it opens, connectivity
 * is checked and the user is asked to confirm. setLayout also fills in the version text from the
 * package's version name.
 */
package jp.dordetia.android.visittoyama;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import jp.dordetia.android.visittoyama.util.UrlGenerator;
import jp.dordetia.android.visittoyama.util.Util;

/**
 * インフォメーション画面表示クラス
 * 
 */
public class InformationActivity extends BaseActivity implements View.OnClickListener {

	/** 問い合わせメールアドレス */
	private static final String MAIL_ADDRESS = "info@contact.example";

	/**
	 * アクティビティ処理オーバーライド
	 * 
	 * @param savedInstanceState
	 *            呼び出し元からのパラメータ
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);

		setLayout();
	}

	/**
	 * レイアウト設定メソッド
	 */
	private void setLayout() {
		ImageButton informationBtnClose = (ImageButton) this
				.findViewById(R.id.informationBtnClose);
		informationBtnClose.setOnClickListener(this);

		TextView informationTxtManual = (TextView) this
				.findViewById(R.id.informationTxtManual);
		informationTxtManual.setOnClickListener(this);

		TextView informationTxtContact = (TextView) this
				.findViewById(R.id.informationTxtContact);
		informationTxtContact.setOnClickListener(this);

		TextView informationTxtTermsOfUse = (TextView) this
				.findViewById(R.id.informationTxtTermsOfUse);
		informationTxtTermsOfUse.setOnClickListener(this);

		TextView informationTxtPrivacyPolicy = (TextView) this
				.findViewById(R.id.informationTxtPrivacyPolicy);
		informationTxtPrivacyPolicy.setOnClickListener(this);

		TextView informationTxtCredits = (TextView) this
				.findViewById(R.id.informationTxtCredits);
		informationTxtCredits.setOnClickListener(this);

		String versionStr = getVersionName();
		TextView informationTxtVersion = (TextView) this
				.findViewById(R.id.informationTxtVersion);
		// getVersionName returns null when the lookup fails, so an empty string is put into the
		// formatted app name instead.
		informationTxtVersion.setText(getString(
				R.string.information_app_name, TextUtils.isEmpty(versionStr) ? ""
						: versionStr));

	}

	/**
	 * Reached only when connectivity is present. Yes opens the page; No just closes the dialog.
	 */
	private void showNetworkConnectConfirmDialog(final String url, final String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_message_network_confirm);
		builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startWebActivity(title, url);
			}
		});
		builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	/**
	 * Passing false skips both the connectivity check and the confirmation, as the manual does for
	 * its local asset.
	 */
	private void startBrowse(final String title, final String url, final boolean isNeedNetworkConnectivity) {
		if (isNeedNetworkConnectivity) {
			if (!Util.isConnectivityEnabled(getApplicationContext())) {
				showNetworkErrorDialog();
			} else {
				showNetworkConnectConfirmDialog(url, title);
			}
		} else {
			startWebActivity(title, url);
		}
	}
	
	private void startWebActivity(final String title, final String url) {
		// An explicit component is used, so the title and URL extras always reach
		// InformationWebActivity.
		Intent intent = new Intent(getApplicationContext(), InformationWebActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		startActivity(intent);		
	}
	
	/**
	 * Offline, the user is only told the network is unavailable; no retry is offered.
	 */
	private void showNetworkErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(getString(R.string.error_message_network_1));
		builder.setPositiveButton(getString(R.string.dialog_button_close),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog modalDialog = builder.create();
		modalDialog.show();
	}

	/**
	 * お問い合わせからのメール処理
	 **/
	private void launchMailerForContact() {
		Intent intent = new Intent(Intent.ACTION_SENDTO);

		// ACTION_SENDTO with a mailto URI limits the chooser to mail apps; with none installed the
		// user is told so.
		String uriText = "mailto:" + MAIL_ADDRESS;
		Uri uri = Uri.parse(uriText);

		intent.setData(uri);

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.error_message_no_mail_app, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * クリック時処理オーバーライド
	 * 
	 * @param v
	 *            クリックされたView
	 */
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.informationBtnClose) {
			finish(); // アクティビティの終了
		} else if (id == R.id.informationTxtManual) {
			// The title passed on is the tapped link's own text, so the web screen header matches
			// the label the user chose.
			startBrowse(((TextView) v).getText().toString(), getManualUrl(), false);
		} else if (id == R.id.informationTxtContact) {
			launchMailerForContact();
		} else if (id == R.id.informationTxtTermsOfUse) {
			// The locale parameter is joined with "&", so the URL from UrlGenerator is expected to
			// carry a query string already.
			String termsOfUseUrl = UrlGenerator.getTerms() + "&locale=" + getLocaleInt();
			startBrowse(((TextView) v).getText().toString(), termsOfUseUrl, true);
		} else if (id == R.id.informationTxtPrivacyPolicy) {
			String privacyPolicyUrl = UrlGenerator.getPrivacyPolicy() + "&locale=" + getLocaleInt();
			startBrowse(((TextView) v).getText().toString(), privacyPolicyUrl, true);
		} else if (id == R.id.informationTxtCredits) {
			String creditsUrl = UrlGenerator.getCredit() + "&locale=" + getLocaleInt();
			startBrowse(((TextView) v).getText().toString(), creditsUrl, true);
		}
	}

	private String getManualUrl() {
		Locale locale = getLocale();
		String language = locale.getLanguage();

		String url = String.format("file:///android_asset/manual/%1$s/index.html", language);
		return url;
	}

	//バージョンネーム取得
	private String getVersionName() {
		// Stays null if the package lookup throws NameNotFoundException, after the stack trace is
		// printed.
		String versionStr = null;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES);
			versionStr = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionStr;
	}

}
