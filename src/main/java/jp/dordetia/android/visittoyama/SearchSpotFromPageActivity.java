/*
 * Lets the user pick a magazine section from a spinner and type a page number, then opens the spot
 * list search for that page. The spinner shows the names from the guidebook's magazine master
 * table in list order, so a spinner position indexes mMasterList directly. onItemSelected stores
 * the chosen id, and every text change decides whether the search button is enabled. An OK result
 * from the list goes back to this screen's caller and closes this screen.
 */
package jp.dordetia.android.visittoyama;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.dordetia.android.visittoyama.sqlite.MagazineMasterDb;
import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.vo.MagazineMasterVo;

/**
 * 	ページ検索画面
 *
 */
public class SearchSpotFromPageActivity extends BaseLocationActivity implements View.OnClickListener,TextView.OnEditorActionListener,AdapterView.OnItemSelectedListener,TextWatcher{

	private String mIsbnCode;
	private String mDbPath;
	//選択した項目のIDを保持する
	private int mMagazineId;
	private Spinner mSpinner;
	private EditText mNumEditText;
	private Button mSerachBtn;
	/**
	 * Same order as the spinner adapter built in setSpinnerItem; onItemSelected depends on that
	 * order.
	 */
	private List<MagazineMasterVo> mMasterList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_spot_from_page);

		//数字の入力がある場合にのみ検索ボタンを有効にする
		mSerachBtn = (Button)findViewById(R.id.searchBtnRegist);
		mSerachBtn.setOnClickListener(this);

		//スピナーの生成
		mSpinner = (Spinner)findViewById(R.id.selectSpinner);
		mSpinner.setOnItemSelectedListener(this);

		//EditTextの関連設定
		mNumEditText = (EditText)findViewById(R.id.etNum);
		mNumEditText.addTextChangedListener(this);
		mNumEditText.setOnEditorActionListener(this);

		ImageButton btnBack = (ImageButton)findViewById(R.id.searchSpotFromPageBtnBack);
		btnBack.setOnClickListener(this);

		//Intent
		Intent intent = getIntent();
		mIsbnCode = intent.getStringExtra("PublishId");
		mDbPath = FileUtil.getDbFilePath(getApplicationContext(), mIsbnCode);

		// The master list is read once here and is not reloaded while the screen is open.
		MagazineMasterDb magaDb = new MagazineMasterDb(getApplicationContext(), mDbPath);

		mMasterList = magaDb.getMagazineList();
		setSpinnerItem();

	}

	/**
	 * Enables the search button only when the field has text and returns the same answer; it runs
	 * on every text change and again on click.
	 */
	private boolean checkInput(){
		boolean flag = true;
		if(mNumEditText.getText().toString().length() > 0){
			mSerachBtn.setEnabled(true);
			flag = true;
		}else{
			mSerachBtn.setEnabled(false);
			flag = false;
		}
		return flag;

	}

	private void setSpinnerItem(){
		ArrayList<String> list = new ArrayList<String>();
		for(int i=0;i<mMasterList.size();i++){
			list.add(mMasterList.get(i).getMmName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId == R.id.searchBtnRegist){
			if(checkInput()){
				//checkinputがtrueのときのみintentを投げる

				Intent intent = new Intent(getApplicationContext(), SearchSpotListActivity.class);
				intent.putExtra("PageType",mMagazineId);
				// The text is parsed as a whole int, so "12" and "012" both send 12.
				intent.putExtra("PageNum",Integer.parseInt(mNumEditText.getText().toString()));
				intent.putExtra("SearchType", Constants.SearchType.PAGE);
				intent.putExtra("PublishId", mIsbnCode);
				intent.putExtra("Latitude", mPresentLL.x);
				intent.putExtra("Longitude", mPresentLL.y);

				// Uses the SPOT request code so onActivityResult passes the chosen spot back.
				startActivityForResult(intent, Constants.RequestCode.SPOT);

			}
		}else if(viewId == R.id.searchSpotFromPageBtnBack){
			finish();
		}

	}

	@Override
	//リターンキーの設定
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// event is null when a soft keyboard action button fires, so only a real Enter key hides
		// the keyboard; returning false lets the default editor action still run.
		if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
			InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

		return false;
	}



	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		// position is a valid index into mMasterList because the adapter was built from that list
		// in order.
		mMagazineId =  mMasterList.get(position).getMmId();

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {


	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs the check on every edit, so clearing the field disables the search button at once.
		checkInput();


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK &&
				requestCode == Constants.RequestCode.SPOT) {
			// Hands the list screen's data back unchanged; a cancelled list keeps this screen open
			// with its selection.
			setResult(Activity.RESULT_OK, data);
			finish();
		} else if (resultCode == Activity.RESULT_OK && requestCode == Constants.RequestCode.COUPON) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

}
