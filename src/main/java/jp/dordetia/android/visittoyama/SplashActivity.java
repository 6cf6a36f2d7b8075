/*
 * Shows a full-screen splash image, sets the locale and the default time zone to Japan, and copies
 * a bundled SQLite database out of assets when it is not yet on the device. A worker thread then
 * checks the network and the private "auth" file. When the network is up and no auth code is
 * stored, it POSTs a time-based MD5 and timestamp to the registration URL, reads appAuthId from
 * the XML reply and writes it to "auth". In the success, existing-account and no-network cases, a
 * main-thread Handler starts TopActivity after 2000 ms. A failed registration instead shows a
 * non-cancelable dialog that closes the splash.
 */
package jp.dordetia.android.visittoyama;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.dordetia.android.visittoyama.util.Md5;
import jp.dordetia.android.visittoyama.util.Network;
import jp.dordetia.android.visittoyama.util.UrlGenerator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Splash画面
 */
public class SplashActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is set, which is why
		// this comes before setLayout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// ロケール設定
		setLocale(Locale.getDefault().getLanguage(), true);
		// レイアウトを設定する
		setLayout();
		// タイムゾーンを設定する
		TimeZone.setDefault(TimeZone.getTimeZone("Japan"));

		// 設定されたロケールを設定する
		setLocale(getLocaleInt(), true);
		
		// DBの位置を取得
		File dbFile = this.getDatabasePath("us.sqlite");
		// The copy runs only when the database file is missing, so an existing database is never
		// overwritten; a failed copy is only logged and the splash continues.
		if (dbFile.exists() == false) {
			// DBをコピー
			if (!copyFileAsst("database/us.sqlite", dbFile.getAbsolutePath())){
				Log.e("dbFileStatus", "Copy NG");
			} 
		}

		// The Handler is created on the main thread, so everything the worker posts to it, such as
		// starting TopActivity or showing the dialog, runs on the UI thread.
		final Handler handler = new Handler();
		// スプラッシュ画面を遅延表示させるためThreadを立てる
		new Thread(new Runnable() {
			public void run() {
				ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netwinfo = connectivity.getActiveNetworkInfo();
				Network network = new Network();
				if (network.CheckNetWork(netwinfo)) {
					// Registration is attempted only when no stored auth code exists; a failure
					// stops the app at the dialog instead of moving on to TopActivity.
					if (checkUserAccount() == false) {
						if (getAccount()) {
							handler.postDelayed(new SplashHandler(), 2000);
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									showUserRegistrationFailedDialog();
								}
							});
						}
					} else {
						handler.postDelayed(new SplashHandler(), 2000);
					}
				} else {
					handler.postDelayed(new SplashHandler(), 2000);
				}
			}
		}).start();
	}
	
	/**
	 * 画面にレイアウトを設定する。
	 */
	private void setLayout() {
		// アプリケーションのメインレイアウトを生成する
		LinearLayout mainLL = new LinearLayout(getApplicationContext());
		mainLL.setBackgroundColor(Color.WHITE);
		mainLL.setOrientation(LinearLayout.VERTICAL);
		mainLL.setGravity(Gravity.CENTER);
		this.setContentView(mainLL);
		
		// スプラッシュ画像
		ImageView imageView = new ImageView(this.getApplicationContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.splash));
		mainLL.addView(imageView);
	}

	// スプラッシュ画面からトップ画面へハンドリングするクラス
	private class SplashHandler implements Runnable {
		public void run() {
			// If the user left during the 2000 ms delay the activity is finishing, and TopActivity
			// is not started.
			if(!isFinishing()){
				Intent i = new Intent(getApplicationContext(), TopActivity.class);
				startActivity(i);
				finish();
			}
		}
	}
	
	/**
	 * ユーザアカウントをチェックする.
	 * 
	 * @return true：保持あり、false：保持無し
	 */
	private boolean checkUserAccount() {
		FileInputStream fis = null;
		try {
			// ユーザID保持ファイル
			fis = openFileInput("auth");
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			StringBuffer strBuffer = new StringBuffer();
			String line = "";
			// Lines are concatenated without separators; any non-empty content counts as a stored
			// account.
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
			reader.close();
			// toString never returns null, so only the length decides.
			if (strBuffer.toString() != null && strBuffer.toString().length() > 0) {
				return true;
			}
		} catch (FileNotFoundException e) {
			// ユーザID保持ファイルを読めない場合は、呼び出し元がユーザIDを新規取得する
		} catch (IOException ioe) {
			// 何もしない
		}
		return false;
	}

	/**
	 * Webサービスから「処理認証コードを」取得する
	 */
	private boolean getAccount() {
		// HTTP通信用FORMパラメータ
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
		// HTTPレスポンス
		HttpResponse httpResponse = null;
		// 現在時刻を取得 Date型
		long currentTimeMillis = System.currentTimeMillis();
		Date date = new Date(currentTimeMillis);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
		// パラメータ組み立て
		nameValuePair.add(new BasicNameValuePair("passf", getTimeMd5(currentTimeMillis / 1000L)));
		// rdt is the same instant as yyyyMMddHHmmss; SimpleDateFormat uses the default time zone,
		// set to Japan in onCreate.
		nameValuePair.add(new BasicNameValuePair("rdt", simpleDateFormat.format(date)));

		try {
			HttpClient httpclient = new DefaultHttpClient();
			// URLからHTTPPostインスタンスを作成する
			String url = UrlGenerator.getUserRegist();
			HttpPost httppost = new HttpPost(url);
			// The User-Agent header comes from UrlGenerator, as does the registration URL.
			httppost.addHeader("User-Agent", UrlGenerator.getUserAgent());
			// パラメータを適用する
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePair));
			// POST実行
			httpResponse = httpclient.execute(httppost);
			InputStream res = httpResponse.getEntity().getContent();
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// HTTPレスポンス
				saveAccount(res);
				return true;
			} else {
				// This runs on the worker thread when called from onCreate, so the Toast is shown
				// from the main thread.
				final String status = String.valueOf(httpResponse.getStatusLine());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SplashActivity.this, "[error]: " + status, Toast.LENGTH_LONG).show();
					}
				});
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}			
		// A non-200 status reaches here after the error toast is queued, so registration counts as
		// failed.
		return false;
	}
	
	private String getTimeMd5(long seconds)
	{
		String passf = null;
		try
		{
			passf = Md5.crypt(String.valueOf(seconds));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return passf;
	}
	
	
	/**
	 * ユーザIdを保存する
	 * 
	 * @param res
	 * @throws IOException
	 */
	private void saveAccount(InputStream res) throws IOException {
		BufferedReader reader = null;
		reader = new BufferedReader(new InputStreamReader(res));
		String xmlData = "";
		try {
			StringBuilder buf = new StringBuilder();
			String line = "";
			// The whole response is buffered into one string, without line breaks, before it is
			// parsed.
			while ((line = reader.readLine()) != null) {
				buf.append(line);
			}
			xmlData = buf.toString();
		} finally {
			reader.close();
		}
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(new StringReader(xmlData));
		} catch (XmlPullParserException e) {
			Log.d("XmlPullParserSample", "Error");
		}

		String passCode = null;
		try {
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag;
				switch (eventType) {
					// 解析中にタグ名を取得
					case XmlPullParser.START_TAG:
						tag = xpp.getName();
						// nextText returns the element's text; if several appAuthId elements
						// appear, the last one is kept.
						if ("appAuthId".equals(tag)) {
							passCode = xpp.nextText();
						}
				}
				// 次に進める
				eventType = xpp.next();
			}
			// Without an appAuthId element nothing is written and the registration fails, so the
			// next launch registers again.
			if(passCode == null){
				throw new IOException("no appAuthId");
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Parse errors are rethrown as IOException so getAccount reports failure through the
			// same path.
			throw new IOException(e);
		}

		/**
		 * ファイルに認証コードを書き込む
		 */
		BufferedWriter writer = null;
		try {
			// MODE_PRIVATE replaces any existing "auth" file; checkUserAccount reads this same
			// file name.
			FileOutputStream outputStream = openFileOutput("auth", Context.MODE_PRIVATE);
			writer = new BufferedWriter(new OutputStreamWriter(outputStream));
			 writer.write(passCode);
			writer.flush();
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
				showUserRegistrationFailedDialog();
			}
		}
	}

	private boolean copyFileAsst(String srcFileName, String dstFileName) {
		boolean bResult = false;
		File dstFile = new File(dstFileName);
		// Parent directories are created first because the database directory may not exist on the
		// first launch.
		dstFile.getParentFile().mkdirs();

		AssetManager as = getResources().getAssets();
		InputStream is = null;
		try {
			is = as.open(srcFileName);                 //Assetsのファイル名を指定
		} catch (IOException e1) {
			return false;
		}
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(dstFileName);     //コピー先パスを指定
		} catch (FileNotFoundException e) {
			return false;
		}
		// The asset is copied in 1024-byte chunks until read returns -1 at end of stream.
		byte[] buffer = new byte[1024];
		int len = 0;
		try {
			while (-1 != (len = is.read(buffer))) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();
			// True is returned only after every chunk is written and both streams are closed.
			bResult = true;
		} catch (IOException e) {
			bResult = false;
		}

		return bResult;
	}
	
	private void showUserRegistrationFailedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
		builder.setMessage(R.string.splash_dialog_message_user_registration_failed);
		// Because the dialog cannot be cancelled, OK is the only way out, and it finishes the
		// splash without starting TopActivity.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
