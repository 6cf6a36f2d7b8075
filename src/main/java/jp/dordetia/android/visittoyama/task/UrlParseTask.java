/*
 * Posts the publish id and an auth code to a given URL on a background thread, then passes the
 * string that UrlParser extracts from the response body to the listener on the UI thread. The
 * listener comes from the constructor, and there is no start callback.
 */
package jp.dordetia.android.visittoyama.task;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import jp.dordetia.android.visittoyama.parser.UrlParser;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.HttpUtils;

public class UrlParseTask extends AsyncTask<Void, Void, String> {

    public interface TaskListener{
        public void onFinish(String url);
    }
    
    private TaskListener mListener;
    private String mUrl;
    private String mPublishId;
    private Context mContext;
    
    public UrlParseTask(Context context,String publishId,String url,TaskListener listener){
        mContext = context;
        mPublishId = publishId;
        mUrl = url;
        mListener = listener;
    }
    
    @Override
    protected String doInBackground(Void... params) {
    	Map<String,String> map = new HashMap<String,String>();
    	// Form keys are "pcode" for the publish id and "Code" for the auth code that FileUtil
    	// reads with the context.
    	map.put("pcode",mPublishId);
		map.put("Code",FileUtil.getAuthCode(mContext));
        String response = HttpUtils.getResponseBody(mUrl,map,"POST");
        UrlParser parser = new UrlParser();
        // The parser's output goes to onFinish as is.
        return parser.parse(response);
    }

    @Override
    protected void onPostExecute(String result) {
        mListener.onFinish(result);
    }
}
