/*
 * Top screen with three entry buttons and a language spinner. Both guidebook entries go through
 * startActivityWithSdcard, which checks external storage first and shows an error dialog instead
 * of navigating when storage is unavailable. The information entry opens directly. Choosing a
 * different language calls setLocale and then setLayout, which inflates the layout again and
 * reattaches every listener, so the screen's strings reload in the new language.
 */
package jp.dordetia.android.visittoyama;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import jp.dordetia.android.visittoyama.util.FileUtil;

/**
 * トップ画面<br>
 * ガイドブック一覧、ガイドブック登録、インフォメーションへの入口と表示言語の切替を持つ<br>
 */
public class TopActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
	}

	/**
	 * レイアウト設定メソッド<br>
	 * 表示言語を切り替えた後にも呼び、文言を読み直す<br>
	 */
	private void setLayout() {
		// Calling setContentView again replaces every view, so the listeners and spinner adapter
		// below must be set up again on each call.
		setContentView(R.layout.top);
		findViewById(R.id.topBtnTravelGuide).setOnClickListener(this);
		findViewById(R.id.topBtnGuideRegistration).setOnClickListener(this);
		findViewById(R.id.topBtnInformation).setOnClickListener(this);

		Spinner spinner = (Spinner) findViewById(R.id.topSpinnerLaunguage);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.laguage_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// スピナーの位置は表示言語の値より1小さい(英語:0、中国語:1)
		spinner.setSelection(Math.max(getLocaleInt() - 1, 0), false);
		// The listener is attached after the preset selection. A callback for a position that maps
		// back to the current locale value changes nothing in onItemSelected.
		spinner.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topBtnTravelGuide:
			startActivityWithSdcard(new Intent(getApplicationContext(), PublishListActivity.class));
			break;
		case R.id.topBtnGuideRegistration:
			// PublishIdを渡さないとガイドブック検索ページを開く
			startActivityWithSdcard(new Intent(getApplicationContext(), MapDownloadWebActivity.class));
			break;
		case R.id.topBtnInformation:
			startActivity(new Intent(getApplicationContext(), InformationActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * ガイドブックのデータは外部ストレージに置くため、使えない場合はエラーを表示する
	 */
	private void startActivityWithSdcard(Intent intent) {
		if (FileUtil.isSdcardAccessEnabled()) {
			startActivity(intent);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.top_dialog_message_sdcard_not_mounted_error);
			// The OK button has no listener; it only dismisses the dialog and the screen stays
			// where it is.
			builder.setPositiveButton(R.string.dialog_button_ok, null);
			builder.create().show();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Spinner position plus one gives the locale value, so position 1 gives 2. Only a real
		// change calls setLocale(..., true) and rebuilds the layout, which also stops the rebuilt
		// spinner from triggering endless reloads.
		int localeInt = position + 1;
		if (localeInt != getLocaleInt()) {
			setLocale(localeInt, true);
			setLayout();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
