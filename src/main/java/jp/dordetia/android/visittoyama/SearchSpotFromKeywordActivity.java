/*
 * Takes a keyword and opens the spot list search with the guidebook id, the keyword search type
 * and the current location. An empty field shows an error dialog instead. An OK result from the
 * list goes back to this screen's caller and closes this screen.
 */
package jp.dordetia.android.visittoyama;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import jp.dordetia.android.visittoyama.util.Constants;

/**
 * 	キーワード検索画面
 *
 */
public class SearchSpotFromKeywordActivity extends BaseLocationActivity implements View.OnClickListener {
	private String mIsbnCode;
	private EditText mEtKeyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_spot_from_keyword);

		Intent intent = getIntent();
		mIsbnCode = intent.getStringExtra("PublishId");
		mEtKeyword = (EditText) findViewById(R.id.searchSpotFromKeywordEtText);

		ImageButton btnBack = (ImageButton)findViewById(R.id.searchSpotFromKeywordBtnBack);
		btnBack.setOnClickListener(this);

		Button btnSearch = (Button) findViewById(R.id.searchSpotFromKeywordBtnSearch);
		btnSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if(viewId == R.id.searchSpotFromKeywordBtnSearch){
			EditText keyword = (EditText) findViewById(R.id.searchSpotFromKeywordEtText);
			// TextUtils.isEmpty is true only for null or zero length, so a keyword of spaces alone
			// still starts a search.
			if (TextUtils.isEmpty(keyword.getText())) {
				// 入力エラーダイアロを表示
				showDialog(R.id.dialog_search_spot_from_keyword_error);
			} else {
				Intent intent = new Intent(getApplicationContext(), SearchSpotListActivity.class);
				intent.putExtra("PublishId", mIsbnCode);
				// The keyword is sent as typed, without trimming.
				intent.putExtra("SearchType", Constants.SearchType.KEYWORD);
				intent.putExtra("Keyword",keyword.getText().toString());
				intent.putExtra("Latitude", mPresentLL.x);
				intent.putExtra("Longitude", mPresentLL.y);
				// Uses the SPOT request code so onActivityResult passes the chosen spot back.
				startActivityForResult(intent, Constants.RequestCode.SPOT);
			}
		}else if(viewId == R.id.searchSpotFromKeywordBtnBack){
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK &&
				requestCode == Constants.RequestCode.SPOT) {
			// Hands the list screen's data back unchanged; a cancelled list leaves this screen
			// open with the keyword still typed.
			setResult(Activity.RESULT_OK, data);
			finish();
		} else if (resultCode == Activity.RESULT_OK && requestCode == Constants.RequestCode.COUPON) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog result = null;
		// The dialog id is a resource id; showDialog builds the dialog once and shows the same one
		// on later empty searches.
		if (id == R.id.dialog_search_spot_from_keyword_error) {
			// Empty keyword: the message with OK, which closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(SearchSpotFromKeywordActivity.this);
			builder.setMessage(R.string.search_spot_from_keyword_message);
			builder.setPositiveButton(R.string.dialog_button_ok, null);
			result = builder.create();
		} else {
			result = super.onCreateDialog(id, args);
		}
		return result;
	}
}
