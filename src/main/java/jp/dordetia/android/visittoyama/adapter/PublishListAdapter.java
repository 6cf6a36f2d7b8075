/*
 * Lists publications with a cover image, series name, title and map-status icon. getView fills the
 * text and status at once and hands the cover to setFrontImage, which starts one background thread
 * per bind. That thread reads the cover from the publish image directory or, when the device is
 * online, downloads it there through downloadImage, falling back to a bundled no-photo image. The
 * bitmap is posted back through a Handler. The ImageView's tag, set to the publication id before
 * the load starts, decides whether the result still belongs to that row.
 */
package jp.dordetia.android.visittoyama.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import jp.dordetia.android.visittoyama.R;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.UrlGenerator;
import jp.dordetia.android.visittoyama.util.Util;
import jp.dordetia.android.visittoyama.vo.RegistPublishItem;

public class PublishListAdapter extends ArrayAdapter<RegistPublishItem>
{
	private LayoutInflater  mInflater;
	private Context         mContext;
	
	
	public PublishListAdapter(Context context, List<RegistPublishItem> aList)
	{
		super(context, 0, aList);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext  = context;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;	
		
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.publish_list_row, null);
			holder = new Holder();
			holder.imgFrontCover    = (ImageView)convertView.findViewById(R.id.publishListRowImgFrontCover);
			holder.txtSeriesName    = (TextView)convertView.findViewById(R.id.publishListRowTxtSeriesName);
			holder.txtPublishName   = (TextView)convertView.findViewById(R.id.publishListRowTxtPublishName);
			holder.imgMapStatus     = (ImageView)convertView.findViewById(R.id.publishListRowImgMapStatus);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder)convertView.getTag();
		}
		
		final RegistPublishItem item = getItem(position);

		if (item != null)
		{
			// The tag must be set before setFrontImage so the posted callback can compare against
			// it. If this view is rebound to another item, the tag changes and the older load's
			// result is dropped.
			holder.imgFrontCover.setTag(item.getPublishId());
			setFrontImage(holder.imgFrontCover, item);
			
			holder.txtSeriesName.setText(item.getPublishTypeName());
			
			holder.txtPublishName.setText(item.getPublishName());
			
			// 4: ダウンロード済み
			if (item.isDownloadMapEnabled() == false && item.getMapStatus() == 4)
			{
                holder.imgMapStatus.setVisibility(View.GONE);
			}
			else
			{
                holder.imgMapStatus.setVisibility(View.VISIBLE);
                holder.imgMapStatus.setImageResource(getMapStatusImageResourceId(item.getMapStatus()));
			}
		}
		return convertView;
	}
	

    /**
     * 任意の画像ファイルのダウンロードを実行します。
     * 
     * @param   downloadUrl   ダウンロード画像のURL
     * @param   saveFilePath  ダウンロード画像の保存先ファイルパス
     * @return  true:ダウンロード成功, false:ダウンロード失敗
     */
    private boolean downloadImage(String downloadUrl, String saveFilePath) {
        // Any URL or I/O error is reported only as false; a partly written file is removed, so a
        // later bind downloads it again.
        boolean result = false;
        try {
        	URL imageURL = new URL(downloadUrl);
        	// openStream sits outside the inner try, so if it fails no output file has been
        	// created yet; the delete in the catch then finds nothing to remove.
        	InputStream imageIs = imageURL.openStream();
        	OutputStream imageOs = null;
            try {
            	imageOs = new FileOutputStream(saveFilePath);
            	// Copies in 1024-byte chunks until read reports end of stream (-1); a zero-length
            	// read also ends the loop.
            	byte[] buf = new byte[1024];
                int len;
                while(true) {
                    len = imageIs.read(buf);
                    if (len <= 0) {
                        break;
                    }
                    imageOs.write(buf, 0, len);
                }
                imageOs.flush();
            }
            finally {
                // Both streams are closed whether or not the copy failed. An exception from close
                // also reaches the IOException handler, which removes the file.
                imageIs.close();
                if (imageOs != null) imageOs.close();
            }
            // Reached only when the copy, the flush and both closes completed, so true means the
            // whole image is on disk.
            result = true;
        } catch (MalformedURLException e) {
        } catch (IOException e) {
            new File(saveFilePath).delete();
        } 
        return result;
    }
	

    private void setFrontImage(final ImageView imageView, final RegistPublishItem item) {
        // The Handler is created on the calling thread, normally the UI thread from getView, so
        // runnables posted to it run there and may touch the ImageView.
        final Handler handler = new Handler();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                String directory = FileUtil.getPublishImageDirectory(mContext);
                File imageDirectory = new File(directory);
                // Creates the directory on first use so the download has somewhere to write.
                if (imageDirectory.exists() == false) {
                    imageDirectory.mkdirs();
                }
                String filename = null;
                if (!TextUtils.isEmpty(item.getPublishImageFilename())) {
                    filename = item.getPublishImageFilename();
                }
                String filepath = directory + File.separator + filename;
                Bitmap bitmap;
                // A cached file is decoded without any connectivity check; only a missing file
                // leads to a network fetch.
                if (new File(filepath).exists()) {
                    bitmap = BitmapFactory.decodeFile(filepath);
                } else {
                    if (Util.isConnectivityEnabled(mContext)) {
                        String downloadUrl = null;
                        if (!TextUtils.isEmpty(item.getPublishImageFilename())) {
                            downloadUrl = UrlGenerator.getMagazineImage() + filename; // 画像のURLを生成
                        }
                        if (downloadImage(downloadUrl, filepath)) {
                            bitmap = BitmapFactory.decodeFile(filepath);
                        } else {
                            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nophoto);
                        }
                    } else {
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nophoto);
                    }
                }
                if (bitmap != null) {
                    // Marking the bitmap as 240 dpi makes the view scale it to the screen density:
                    // a 100-pixel-wide cover on a 480 dpi screen is drawn 200 pixels wide.
                    bitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
                    /* 新しいビットマップをコピーして生成 */
                    final Bitmap frontImageBitmap = bitmap.copy(bitmap.getConfig(), true);

                    handler.post(new Runnable()
                    {
                        @Override
                        public void run() {
                            // ImageViewのTagが元と違う場合は、再利用されていると判断し
                            // スルーする
                            String tagString = (String)imageView.getTag();
                            if (tagString.equals(item.getPublishId()))
                            {
                                imageView.setImageBitmap(frontImageBitmap);
                            }
                        }
                    });
                }
            }
        })).start();
        return;
    }

    
    /**
     * マップステータスに応じた画像リソースIDを取得します。
     * 
     * @param mapStatus マップステータス
     */
    private int getMapStatusImageResourceId(int mapStatus)
    {
        // Status 4 maps to the downloaded icon, 3 to has-update, 2 to not-downloaded and 1 to
        // term-over. Any other value keeps the downloaded icon assigned here as the default.
        int resId = R.drawable.map_status_icon_downloaded;
        if (mapStatus == 4) {
            resId = R.drawable.map_status_icon_downloaded;
        } else if (mapStatus == 3) {
            resId = R.drawable.map_status_icon_has_update;
        } else if (mapStatus == 2) {
            resId = R.drawable.map_status_icon_not_downloaded;
        } else if (mapStatus == 1) {
            resId = R.drawable.map_status_icon_term_over;
        }
        return resId;
    }

    
	/**
	 * Caches the row's child views in the row's tag so a recycled row skips findViewById.
	 */
	private class Holder {
		private ImageView imgFrontCover;
		private TextView  txtSeriesName;
		private TextView  txtPublishName;
		private ImageView imgMapStatus;
	}
}
