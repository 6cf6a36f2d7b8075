/*
 * Screen for saving the position passed in its Intent as a user bookmark with a chosen icon and
 * name. Tapping one of the twenty icon layouts records its drawable name in mSelectedImageName and
 * moves the single check-mark view onto that layout. Tapping the register button runs inputCheck,
 * which opens a dialog depending on what is missing, and the dialog buttons end in insertItem,
 * which writes a BookmarkVo through LocalDb. A successful insert shows a completion dialog whose
 * dismissal finishes the screen with RESULT_OK, while Back after any name edit asks before
 * leaving. Dialogs are built in onCreateDialog, keyed by resource IDs and DIALOG_ADD_CONFIRM, with
 * their texts passed in a Bundle.
 */
package jp.dordetia.android.visittoyama;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import jp.dordetia.android.visittoyama.sqlite.LocalDb;
import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.vo.BookmarkVo;

/**
 * お気に入り追加画面Activity
 */
public class FavoriteAddActivity extends BaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    /** お気に入りアイコン・レイアウトのIDの配列 */
    private static final int LAYOUT_IDS[] = { R.id.favoriteIcon1, R.id.favoriteIcon2, R.id.favoriteIcon3, R.id.favoriteIcon4,
            R.id.favoriteIcon5, R.id.favoriteIcon6, R.id.favoriteIcon7, R.id.favoriteIcon8, R.id.favoriteIcon9,
            R.id.favoriteIconAtm, R.id.favoriteIconCheck, R.id.favoriteIconHeart, R.id.favoriteIconHotel,
            R.id.favoriteIconCamera, R.id.favoriteIconPhoto, R.id.favoriteIconShop, R.id.favoriteIconStar,
            R.id.favoriteIconGourmet, R.id.favoriteIconTaxi, R.id.favoriteIconWc };

    /** ダイアログ・ID。登録確認 */
    private static final int DIALOG_ADD_CONFIRM = 1;

    /** 名称 */
    private EditText mPointName;

    /** 「登録」ボタン */
    private Button mSendBtn;
    /** チェックマーク用画像 */
    private ImageView mImgChecked;
    /** 入力内容を変更があるか */
    private boolean mIsChanged = false;
    /** アイコン名 */
    private String mSelectedImageName = null;

    /**
     * Wires this activity as the listener for the register and close buttons, the name field and
     * all twenty icon layouts, and builds the check-mark view once so it can be moved between
     * layouts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面の指定
        this.setContentView(R.layout.favorite_add);

        // 名称
        this.mPointName = (EditText) this.findViewById(R.id.addFavoriteEtName);
        // ボタン
        this.mSendBtn = (Button) this.findViewById(R.id.addFavoriteBtnRegist);
        // イメージ
        this.mImgChecked = new ImageView(this.getApplicationContext());
        // The check mark is centred inside whichever icon layout it is later added to.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.mImgChecked.setImageResource(R.drawable.favorite_icon_checked_mark);
        this.mImgChecked.setLayoutParams(params);
        // This fixed ID is how removeCheckedImageWithoutTarget finds the check mark among each
        // layout's children.
        this.mImgChecked.setId(R.id.favorite_checked_mark);
        // 登録ボタン押下時動作の設定
        this.mSendBtn.setOnClickListener(this);
        // 名称のテキスト変更を監視
        this.mPointName.addTextChangedListener(this);
        // editTextのキーイベントを監視
        this.mPointName.setOnEditorActionListener(this);
        // 閉じるボタン
        ((ImageButton) this.findViewById(R.id.addFavoriteBtnClose)).setOnClickListener(this);

        ((RelativeLayout) this.findViewById(R.id.favoriteIcon1)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIcon2)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIcon3)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIcon4)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIcon5)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIcon6)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIcon7)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIcon8)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIcon9)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIconAtm)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIconCheck)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIconHeart)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIconHotel)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIconCamera)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIconPhoto)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIconShop)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIconStar)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIconGourmet)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIconTaxi)).setOnClickListener(this);
        ((RelativeLayout) this.findViewById(R.id.favoriteIconWc)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each icon branch stores the icon's drawable name, then detaches the check mark from
        // every layout before adding it to the tapped one; the removal must come first because a
        // view can have only one parent and addView throws if it is still attached elsewhere.
        final int id = v.getId();
        // The register button only validates; nothing is saved until a dialog button calls
        // insertItem.
        if (id == R.id.addFavoriteBtnRegist) {
            this.inputCheck();
        } else if (id == R.id.favoriteIcon1) {
            this.mSelectedImageName = "spot_icon_1";
            // Tapping the icon that is already selected also works: the mark is removed from that
            // layout and added back.
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIcon2) {
            this.mSelectedImageName = "spot_icon_2";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIcon3) {
            this.mSelectedImageName = "spot_icon_3";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIcon4) {
            this.mSelectedImageName = "spot_icon_4";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIcon5) {
            this.mSelectedImageName = "spot_icon_5";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIcon6) {
            this.mSelectedImageName = "spot_icon_6";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIcon7) {
            this.mSelectedImageName = "spot_icon_7";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIcon8) {
            this.mSelectedImageName = "spot_icon_8";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIcon9) {
            this.mSelectedImageName = "spot_icon_9";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIconAtm) {
            this.mSelectedImageName = "spot_icon_atm";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIconCheck) {
            this.mSelectedImageName = "spot_icon_check";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIconHeart) {
            this.mSelectedImageName = "spot_icon_heart";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIconHotel) {
            // Tapping favoriteIconHotel after favoriteIcon1, for example, replaces "spot_icon_1"
            // with "spot_icon_hotel" and moves the mark to the hotel layout.
            this.mSelectedImageName = "spot_icon_hotel";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIconCamera) {
            this.mSelectedImageName = "spot_icon_camera";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIconPhoto) {
            this.mSelectedImageName = "spot_icon_photo";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIconShop) {
            this.mSelectedImageName = "spot_icon_shop";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIconStar) {
            this.mSelectedImageName = "spot_icon_star";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIconGourmet) {
            this.mSelectedImageName = "spot_icon_gourmet";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIconTaxi) {
            this.mSelectedImageName = "spot_icon_taxi";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.favoriteIconWc) {
            this.mSelectedImageName = "spot_icon_wc";
            this.removeCheckedImageWithoutTarget(id);
            ((RelativeLayout) v).addView(this.mImgChecked);
        } else if (id == R.id.addFavoriteBtnClose) {
            // Close finishes directly, without the unsaved-changes prompt that Back shows.
            this.finish();
        }
    }

    /**
     * 全てのアイコン・レイアウトからチェックマークを外す
     * 
     * @param targetLayoutId
     *            選択されたレイアウトのID(未使用)
     */
    private void removeCheckedImageWithoutTarget(int targetLayoutId) {
        // Scans every icon layout rather than tracking the previous one, so the mark is removed
        // wherever it sits; the break stops at the first matching child of each layout.
        for (int i = 0; i < LAYOUT_IDS.length; ++i) {
            RelativeLayout layout = (RelativeLayout) this.findViewById(LAYOUT_IDS[i]);
            for (int j = 0; j < layout.getChildCount(); ++j) {
                if (layout.getChildAt(j).getId() == this.mImgChecked.getId()) {
                    layout.removeViewAt(j);
                    break;
                }
            }
        }
    }

    /**
     * お気に入りを登録する
     */
    private void insertItem(String name) {
        // Coordinates come from the Intent extras with 0 as the default, and the publish ID is
        // null if that extra is absent.
        final Intent intent = this.getIntent();
        // The add date is the moment of insertion, not the moment the screen opened.
        Date date = new Date();
        BookmarkVo bookmarkVo = new BookmarkVo();
        bookmarkVo.setLatitude(intent.getDoubleExtra("Latitude", 0));
        bookmarkVo.setLongitude(intent.getDoubleExtra("Longitude", 0));
        // Category, memo text and spot ID are fixed values for user-created bookmarks; only icon,
        // name, position, date and publish ID vary.
        bookmarkVo.setCategoryCode(Constants.Database.BOOKMARK_CATEGORY_USER);
        // mSelectedImageName is non-empty here because insertItem is only reached through dialogs
        // that inputCheck opens after an icon has been chosen.
        bookmarkVo.setPhotoName(this.mSelectedImageName);
        bookmarkVo.setMemo("memo");
        bookmarkVo.setAddDate(date);
        bookmarkVo.setMagazineId(intent.getStringExtra("PublishId"));
        bookmarkVo.setSpotId(0);
        bookmarkVo.setSpotName(name);

        // 挿入の処理
        LocalDb localDb = new LocalDb(this.getApplicationContext());
        // When addBookmark returns false nothing is shown and the screen stays open, so the user
        // can try again.
        final boolean result = localDb.addBookmark(bookmarkVo);

        // 成功メッセージ
        if (result) {
            Bundle args = new Bundle();
            args.putString("bundle_key_message", this.getString(R.string.add_favorite_regist));
            args.putString("bundle_key_positive_button", this.getString(R.string.dialog_button_ok));
            // The completion dialog reads its message and button text from args only when it is
            // first built.
            this.showDialog(R.id.dialog_add_bookmark_complete, args);
        }
    }

    /**
     * 入力確認
     */
    private void inputCheck() {
        // The icon is checked before the name, so a missing icon is reported first; an empty name
        // is not an error but offers registering under a default name.
        if (TextUtils.isEmpty(this.mSelectedImageName)) {
            // 未選択メッセージ
            Bundle args = new Bundle();
            args.putString("bundle_key_title", this.getString(R.string.dialog_title_error));
            args.putString("bundle_key_message", this.getString(R.string.add_favorite_dialog_message_no_select_icon));
            args.putString("bundle_key_positive_button", this.getString(R.string.dialog_button_ok));
            this.showDialog(R.id.dialog_add_bookmark_no_icon_selected, args);
        } else if (TextUtils.isEmpty(this.mPointName.getText())) {
            // 名称未入力
            Bundle args = new Bundle();
            args.putString("bundle_key_title", this.getString(R.string.dialog_title_confirm));
            args.putString("bundle_key_message", this.getString(R.string.add_favorite_dialog_message_no_name));
            args.putString("bundle_key_positive_button", this.getString(R.string.add_favorite_dialog_button_back_to_input));
            args.putString("bundle_key_negative_button", this.getString(R.string.add_favorite_button_regist));
            this.showDialog(R.id.dialog_add_bookmark_no_name_input, args);
        } else {
            // 問題がないので登録
            this.showDialog(DIALOG_ADD_CONFIRM);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Any edit, even one that restores the original text, sets the flag, and nothing clears it, so
     * Back prompts from then on.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 名称の入力内容が変更
        this.mIsChanged = true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Soft-keyboard actions such as Done can arrive with a null event; returning false leaves
        // them to the default handling.
        if (event == null) {
            return false;
        }
        // Enterキーの場合
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // inputManagerのインスタンス取得
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Returning false even for Enter lets the EditText continue its normal handling after the
        // keyboard is hidden.
        return false;
    }

    /**
     * Back without any name edit falls through to the default behaviour, which closes the screen
     * without asking, even if an icon was selected.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 入力内容に変更がある場合は確認する
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.mIsChanged) {
            this.showDialog(R.id.dialog_add_bookmark, null);
            // Consuming the key keeps the screen open until the user chooses in the dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // The Activity caches each managed dialog after this first call, so Bundle values are read
        // once per dialog ID; later showDialog calls with different args reuse the first texts.
        Dialog dialog = null;
        if (id == R.id.dialog_add_bookmark) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_confirm);
            builder.setMessage(R.string.add_favorite_dialog_message);
            // This confirmation appears only from Back after a name edit; its positive button
            // keeps the user on the form.
            builder.setPositiveButton(R.string.add_favorite_dialog_button_back_to_input, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 何もしない
                    dialog.dismiss();
                }
            });
            // Leaving from this dialog discards the input without setting a result.
            builder.setNegativeButton(R.string.add_favorite_dialog_button_back_to_map, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    FavoriteAddActivity.this.finish();
                }
            });
            dialog = builder.create();
        } else if (id == R.id.dialog_add_bookmark_complete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(args.getString("bundle_key_message"));
            builder.setPositiveButton(args.getString("bundle_key_positive_button"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // RESULT_OK signals to the caller that a bookmark was saved.
                            FavoriteAddActivity.this.setResult(RESULT_OK);
                            FavoriteAddActivity.this.finish();
                        }
                    });
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean onKey = false;
                    // Back and Search behave like OK, so the completion dialog cannot be closed
                    // without finishing the screen with RESULT_OK.
                    if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_BACK)) {
                        // OKの場合と同様
                        dialog.dismiss();
                        FavoriteAddActivity.this.setResult(RESULT_OK);
                        FavoriteAddActivity.this.finish();
                        onKey = true;
                    }
                    return onKey;
                }
            });
            dialog = builder.create();
        } else if (id == R.id.dialog_add_bookmark_no_icon_selected) {
            // No icon chosen: the only button closes the dialog and returns to the form.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(args.getString("bundle_key_title"));
            builder.setMessage(args.getString("bundle_key_message"));
            builder.setPositiveButton(args.getString("bundle_key_positive_button"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 単に閉じるだけ
                            dialog.dismiss();
                        }
                    });
            dialog = builder.create();
        } else if (id == R.id.dialog_add_bookmark_no_name_input) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(args.getString("bundle_key_title"));
            builder.setMessage(args.getString("bundle_key_message"));
            builder.setPositiveButton(args.getString("bundle_key_positive_button"),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 何もしない
                            dialog.dismiss();
                        }
                    });
            // The negative button registers under the default spot name resource instead of
            // returning to input.
            builder.setNegativeButton(args.getString("bundle_key_negative_button"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 既定の名称で登録する
                            FavoriteAddActivity.this.insertItem(FavoriteAddActivity.this.getString(R.string.add_favorite_spot_name_default_value));
                            dialog.dismiss();
                        }
                    });
            dialog = builder.create();
        } else if (id == DIALOG_ADD_CONFIRM) {
            // Both fields are filled: Yes saves with the typed name, No returns to the form.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.add_favorite_dialog_message_confirm);
            builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The typed text is saved as entered, without trimming.
                    FavoriteAddActivity.this.insertItem(FavoriteAddActivity.this.mPointName.getText().toString());
                }
            });
            builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 何もしない
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
        } else {
            // Unknown IDs go to the superclass, whose default builds no dialog and returns null.
            dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }
}
