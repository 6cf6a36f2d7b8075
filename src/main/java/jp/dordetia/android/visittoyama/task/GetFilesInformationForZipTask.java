/*
 * Checks on a background thread that a zip file exists and that its total size, read through
 * FileUtil, is below the available external memory. It then hands a result code and the zip
 * information to the listener. The listener must be set with setListener before execute, because
 * onPreExecute calls it.
 */
package jp.dordetia.android.visittoyama.task;

import android.os.AsyncTask;

import java.io.File;

import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.vo.ZipFileInformationVo;

public class GetFilesInformationForZipTask extends AsyncTask<Void, Void, Integer> {
    
    /**
     * Result codes passed as the first argument of onFinish.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ZIP_DOSE_NOT_EXIST = 1;
    public static final int RESULT_STORAGE_IS_SHORTAGE_OF_CAPACITY = 2;
    
    public interface TaskListener{
        public void onStart();
        public void onFinish(int resultCode,ZipFileInformationVo vo);
    }
    
    private TaskListener mListener;
    private String mZipPath;
    private ZipFileInformationVo mVo;
    
    public GetFilesInformationForZipTask(String zipPath){
        mZipPath = zipPath;
    }
    
    @Override
    protected void onPreExecute() {
        mListener.onStart();
    }

    @Override
    protected Integer doInBackground(Void... params) {

        File f = new File(mZipPath);
        if(!f.exists()){
            return RESULT_ZIP_DOSE_NOT_EXIST;
        }
        mVo = FileUtil.getZipFileInformation(f);
        long size = mVo.getTotalSize();
        long capacity = FileUtil.getExternalMemoryAvailableSize();
        // Equal sizes count as a shortage; for example, size 500 with capacity 500 gives code 2.
        if(size>=capacity){
            return RESULT_STORAGE_IS_SHORTAGE_OF_CAPACITY;
        }
        return RESULT_SUCCESS;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        // Reads the information again from the path on the UI thread instead of reusing mVo.
        mListener.onFinish(result,FileUtil.getZipFileInformation(new File(mZipPath)));
    }

    public void setListener(TaskListener listener){
        this.mListener = listener;
    }

}
