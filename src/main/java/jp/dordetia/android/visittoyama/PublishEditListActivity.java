/*
 * Lists downloadable guidebooks so the user can delete stored ones, with one row per entry. A
 * background thread parses two lists: the list from the no-argument parse decides which rows
 * appear, and the list parsed from the stored XML only supplies each row's size and expiry. Each
 * row loads its cover on its own thread and checks the image view's tag before showing it, because
 * rows are recycled. Deleting asks for confirmation and then runs DeleteMagazineTask. Its listener
 * drives the numbered dialogs, and a successful delete relaunches this activity so the list is
 * rebuilt.
 */
package jp.dordetia.android.visittoyama;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import jp.dordetia.android.visittoyama.parser.MagazineListParser;
import jp.dordetia.android.visittoyama.task.DeleteMagazineTask;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.vo.RegistPublishItem;

public class PublishEditListActivity extends BaseActivity{

	/**
	 * Bundle key that carries the deleted guidebook's name from the delete listener to the success
	 * dialog.
	 */
	private static final String MAGAZINE_NAME_KEY = "magazineNameKey";
	/**
	 * Ids passed to showDialog. Each one has its own case in onCreateDialog.
	 */
	private static final int DIALOG_DELETE_MAGAZINE_PROGRESS = 1;
	private static final int DIALOG_DELETE_MAGAZINE_SUCCESS = 2;
	private static final int DIALOG_DELETE_MAGAZINE_FAILED = 3;
	private static final int DIALOG_ACCESS_API_PROGRESS = 4;
	private static final int DIALOG_NO_RESULT = 6;
	
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_edit_list);
		
		setLayout();
		setList();
	}
	
    private void setLayout() {
    	
    	mListView = (ListView)findViewById(R.id.publishEditListView);
		
		// 「戻る」ボタン
		ImageButton btn_back = (ImageButton) this.findViewById(R.id.publishEditListBtnBack);
		// Going back starts the guidebook selection screen explicitly and finishes this one, the
		// same as the hardware back key in onKeyDown.
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				Intent intent = new Intent(PublishEditListActivity.this, PublishListActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				PublishEditListActivity.this.startActivity(intent); // ガイドブック選択画面に戻る。
				finish();
			}
		});
    }
    
    private void setList(){
    	
    	// The progress dialog is shown before the worker thread starts and is removed only in the
    	// UI-thread callback, whatever the outcome.
    	showDialog(DIALOG_ACCESS_API_PROGRESS);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
		    	final MagazineListParser parser = new MagazineListParser(getApplicationContext());
		    	// Both parses run off the main thread. The local list may be null, and the adapter
		    	// allows for that.
		    	final List<RegistPublishItem> xmlList = parser.parse(FileUtil.getMagazineListXml(getApplicationContext()));
		    	final List<RegistPublishItem> httpList = parser.parse();
		    	// Dialogs and the list view are touched only from the UI thread, so the results
		    	// are handed back through runOnUiThread.
		    	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						removeDialog(DIALOG_ACCESS_API_PROGRESS);
						if (httpList == null) {
							showDialog(DIALOG_DELETE_MAGAZINE_FAILED);
						} else {
							// An empty list still gets an adapter. The no-result dialog cannot be
							// cancelled, and its button finishes the activity.
							if(httpList.size() == 0){
								showDialog(DIALOG_NO_RESULT);
							}
							RegistPublishEditListAdapter adapter = 
								new RegistPublishEditListAdapter(getApplicationContext(), httpList, xmlList);
							mListView.setAdapter(adapter);
						}
					}
				});
			}
		}).start();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(getApplicationContext(), PublishListActivity.class);
			startActivity(intent);
			finish();
		      // Returning false here follows the navigation and finish above. Every other key goes
		      // to the superclass.
		      ret = false;
		    break;
	    
		    default:
		      ret = super.onKeyDown(keyCode, event);
		    	  break;
		}
		return ret;
	}
    
    private class RegistPublishEditListAdapter extends ArrayAdapter<RegistPublishItem>{
    	
    	private LayoutInflater mInflater;
    	private List<RegistPublishItem> mLocalXmlList;
    	
    	/**
    	 * Resource id 0 is passed because getView inflates its own row layout and never uses
    	 * ArrayAdapter's default view.
    	 */
    	public RegistPublishEditListAdapter(Context context, List<RegistPublishItem> objects, List<RegistPublishItem> localList) {
    		super(context, 0, objects);
    		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		mLocalXmlList = localList;
    	}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		Holder holder;
    		
    		// A new row view is inflated only when none is recycled. Its child views are cached in
    		// a Holder tag so later calls skip findViewById.
    		if(convertView == null){
    			convertView = mInflater.inflate(R.layout.publish_edit_list_row, null);
    			holder = new Holder();
    			holder.imgFrontCover = (ImageView) convertView.findViewById(R.id.publishEditListImgFrontCover);
    			holder.txtSeriesName = (TextView) convertView.findViewById(R.id.publishEditListTxtSreiseName);
    			holder.txtPublishName = (TextView) convertView.findViewById(R.id.publishEditListTxtPublishName);
    			holder.btnDelete = (Button) convertView.findViewById(R.id.publishEditListBtnDelete);
    			holder.txtSize = (TextView) convertView.findViewById(R.id.publishEditListTxtSize);
    			holder.txtExpiration = (TextView) convertView.findViewById(R.id.publishEditListTxtExpiration);
    			convertView.setTag(holder);
    		}else{
    			holder = (Holder) convertView.getTag();
    		}
    		
    		final RegistPublishItem item = getItem(position);
    		if(item != null){
    			
        		// The tag records which guidebook this image view shows now. setFrontImage
        		// compares it before setting a bitmap, so a recycled row never shows an earlier
        		// item's cover.
        		holder.imgFrontCover.setTag(item.getPublishId());
        		setFrontImage(holder.imgFrontCover, item); // 表紙画像設定.
        		
        		// シリーズ名.
        		holder.txtSeriesName.setText(item.getPublishTypeName());
        		
        		// ガイドブック名.
        		holder.txtPublishName.setText(item.getPublishName());
        		
        		// 削除ボタン、削除する際のダイアログの設定
        		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// 削除しますか？確認用ダイアログ設定
						AlertDialog.Builder builder = new AlertDialog.Builder(PublishEditListActivity.this);
						builder.setMessage(getString(R.string.publish_edit_delete_dialog_message_delete_confirm, 
								item.getPublishTypeName(), item.getPublishName()));
						// Only "yes" starts the delete. "No" or a cancel just closes the prompt.
						builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The display name given to the task joins series and guidebook
								// names with no separator: series "A" and name "B" give "AB".
								new DeleteMagazineTask(getApplicationContext(), item.getPublishId(),
										item.getPublishTypeName() + item.getPublishName(),
										mDeleteMagazinTaskListener).execute();
							}
						});
						builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						builder.setCancelable(true);
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
        		
        		// サイズ、有効期限.
        		if(mLocalXmlList != null){
            		// The matching local entry makes size and expiry visible and ends the loop. If
            		// no entry matches, each pass hides them, so in a non-empty list they end up
            		// hidden.
            		for(int i = 0; i < mLocalXmlList.size(); i++){
            			if(item.getPublishId().equals(mLocalXmlList.get(i).getPublishId())){
            				holder.txtSize.setVisibility(View.VISIBLE);
                			holder.txtExpiration.setVisibility(View.VISIBLE);
                			
            				holder.txtSize.setText(mLocalXmlList.get(i).getFileSize());
                			// Only the first ten characters of the local end date are shown, after
                			// a wave-dash prefix.
                			holder.txtExpiration.setText("～" + mLocalXmlList.get(i).getEdate().substring(0, 10));		
                			break;
                			
            			}else{
            				holder.txtSize.setVisibility(View.INVISIBLE);
                			holder.txtExpiration.setVisibility(View.INVISIBLE);
            			}
            		
            		}
            		
            		} else {
            			holder.txtSize.setVisibility(View.INVISIBLE);
            			holder.txtExpiration.setVisibility(View.INVISIBLE);
            		}

    			
    		}
    		return convertView;
    	}
    	
        /**
         * サムネイルを設定します
         *
         * @param imgView イメージ
         * @param item 設定する本情報
         */
        private void setFrontImage(final ImageView  imgView, final RegistPublishItem item) {
            // Each call starts a new thread so file decoding stays off the UI thread, and the
            // bitmap is applied back on the UI thread.
            new Thread(new Runnable() {
                public void run() {
                	String fileName = null;
                	// With no image file name, a name is built from the id: "L" plus its first 13
                	// characters plus ".jpg". For example, id "ABCDEFGHIJKLMNOP" gives
                	// "LABCDEFGHIJKLM.jpg".
                	if(TextUtils.isEmpty(item.getPublishImageFilename())){
                		// 存在しない場合は従来のファイル名を指定する.
                		fileName = "L" + item.getPublishId().substring(0, 13) + ".jpg";
                	}else{
                		// 写真ファイル名を指定.
                		fileName = item.getPublishImageFilename();
                	}
                    File file = new File(FileUtil.getPublishImageDirectory(PublishEditListActivity.this.getApplicationContext()),
                    		fileName);                
                    Bitmap thumbnail;
                    if(file.exists()){
                        thumbnail = BitmapFactory.decodeFile(file.getAbsolutePath());
                    }else{
                    	// A missing file falls back to the bundled nophoto drawable, so each row
                    	// still gets an image.
                    	thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.nophoto);
                    }                    

                    // A failed decode yields null, and the view is then left unchanged.
                    if (thumbnail != null) {
                        // The bitmap is marked as high density before a mutable copy is made. The
                        // copy keeps the original's config.
                        thumbnail.setDensity(DisplayMetrics.DENSITY_HIGH);
                        final Bitmap frontImageBitmap = thumbnail.copy(thumbnail.getConfig(), true);
                        PublishEditListActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String tag = (String)imgView.getTag();
                                // By now the row may have been recycled for another guidebook, so
                                // the bitmap is applied only if the tag still holds this item's
                                // id.
                                if (tag.equals(item.getPublishId())) {
                                    imgView.setImageBitmap(frontImageBitmap);
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    	/**
    	 * Caches one row's child views, so that getView can reuse them through the row's tag.
    	 */
    	private class Holder{
    		private ImageView imgFrontCover;
    		private TextView txtSeriesName;
    		private TextView txtPublishName;
    		private Button btnDelete;
    		private TextView txtSize;
    		private TextView txtExpiration;
    	}
    }
	
    // マガジン削除タスクリスナー
 	private DeleteMagazineTask.TaskListener mDeleteMagazinTaskListener = new DeleteMagazineTask.TaskListener() {

		@Override
		public void onStart() {
			// Shows the non-cancellable progress dialog while the delete runs.
			showDialog(DIALOG_DELETE_MAGAZINE_PROGRESS);
		}

		@Override
		public void onFinish(boolean isResult, final String magazineName) {
			// removeDialog, unlike dismissDialog, drops the cached dialog, so each delete creates
			// a fresh one.
			removeDialog(DIALOG_DELETE_MAGAZINE_PROGRESS);
			if (isResult) {
				final Bundle bundle = new Bundle();
				bundle.putString(MAGAZINE_NAME_KEY, magazineName);
				// The name goes in a Bundle because showDialog passes args to both onCreateDialog
				// and onPrepareDialog.
				showDialog(DIALOG_DELETE_MAGAZINE_SUCCESS, bundle);
			} else {
				showDialog(DIALOG_DELETE_MAGAZINE_FAILED);
			}
		}
 	};
 	
    @Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Dialogs are created once per id and then reused, so the success message is set again
		// here on each showing to carry the latest guidebook name.
		switch (id) {
		case DIALOG_DELETE_MAGAZINE_SUCCESS:
			((AlertDialog)dialog).setMessage(getString(R.string.publish_edit_delete_success_message, 
					args.getString(MAGAZINE_NAME_KEY)));
			break;
		default:
			break;
		}
		super.onPrepareDialog(id, dialog, args);
	}
    
    /**
	 * ダイアログをつくる.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case R.id.dialog_progress_delete:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.publish_edit_delete_progress_message));
			break;
		case DIALOG_DELETE_MAGAZINE_PROGRESS:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.publish_edit_delete_progress_message));
			// Cannot be cancelled, so the user waits for onFinish to remove it.
			dialog.setCancelable(false);
			break;
		case DIALOG_DELETE_MAGAZINE_SUCCESS:
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setMessage(getString(R.string.publish_edit_delete_success_message, 
					args.getString(MAGAZINE_NAME_KEY)));
			dialogBuilder.setPositiveButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closing the success dialog relaunches this activity and finishes the current
					// one, so the list is fetched again without the deleted guidebook.
					dialog.dismiss();
					Intent intent = new Intent(getApplicationContext(), PublishEditListActivity.class);
			    	startActivity(intent);
			    	finish();
				}
			});
			// Cancelling, for example with back, relaunches the same way, so no path leaves the
			// old list on screen.
			dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Intent intent = new Intent(getApplicationContext(), PublishEditListActivity.class);
			    	startActivity(intent);
			    	finish();
				}
			});
			dialog = dialogBuilder.create();
			break;
		case DIALOG_DELETE_MAGAZINE_FAILED:
			final AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(this);
			dialogBuilder2.setMessage(R.string.publish_edit_delete_failed_message);
			dialogBuilder2.setPositiveButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The failure dialog only closes, leaving the current list as it is. The same
					// dialog also appears when the list fetch returns null.
					dialog.dismiss();
				}
			});
			dialog = dialogBuilder2.create();
			break;
		case DIALOG_ACCESS_API_PROGRESS:
			// Left cancellable, unlike the delete progress dialog. setList removes it once parsing
			// ends.
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.dialog_message_connecting));
			break;
		case DIALOG_NO_RESULT:
			final AlertDialog.Builder dialogBuilder3 = new AlertDialog.Builder(this);
			dialogBuilder3.setMessage(R.string.publish_list_dialog_message_no_guidebooks);
			dialogBuilder3.setPositiveButton(R.string.publish_list_dialog_button_back_to_top, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			dialogBuilder3.setCancelable(false);
			dialog = dialogBuilder3.create();
			break;
		default:
			// Unknown ids go to the superclass, which may create its own dialogs.
			return super.onCreateDialog(id, args);
		}
		return dialog;
	}
}
