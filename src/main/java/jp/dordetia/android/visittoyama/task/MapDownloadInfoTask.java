/*
 * Fetches map download information for a publish id and locale by running MapDownloadParser on a
 * background thread. It hands the parser's result to the listener given in the constructor, with
 * onStart firing on the UI thread before parsing and onFinish after it.
 */
package jp.dordetia.android.visittoyama.task;

import android.content.Context;
import android.os.AsyncTask;

import jp.dordetia.android.visittoyama.parser.MapDownloadParser;
import jp.dordetia.android.visittoyama.vo.MapDownloadInfoVo;

public class MapDownloadInfoTask extends AsyncTask<Void, Void, MapDownloadInfoVo> {

    public interface TaskListener{
        public void onStart();
        public void onFinish(MapDownloadInfoVo vo);
    }
    
    private TaskListener mListener;
    private Context mContext;
    private String mPublishId;
    /**
     * Passed unchanged to the parser as an int.
     */
    private int mLocale;
    
    public MapDownloadInfoTask(Context context,String publishId,int locale, TaskListener listener){
        mContext = context;
        mPublishId = publishId;
        mLocale = locale;
        mListener = listener;
    }
    
    @Override
    protected MapDownloadInfoVo doInBackground(Void... params) {
        MapDownloadParser parser = new MapDownloadParser(mContext);
        // Whatever the parser returns is forwarded to onFinish without any checks.
        MapDownloadInfoVo vo = parser.parse(mPublishId,mLocale);
        return vo;
    }
    
    @Override
    protected void onPreExecute() {
        mListener.onStart();
    }
    
    @Override
    protected void onPostExecute(MapDownloadInfoVo vo) {
        mListener.onFinish(vo);
    }

}
