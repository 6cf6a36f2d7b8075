/*
 * Extracts a list of password-protected zip archives, looked up by name in the app-specific
 * external files directory, on a background thread and reports to a TaskListener. The listener
 * must be set with setListener before execute, because onPreExecute calls it directly. For each
 * archive the task first publishes three values (entry count, 1-based archive index, archive
 * total), then one value after each file it writes, and onProgressUpdate tells the two kinds apart
 * by array length. Entries whose file name contains "sqlite" go to a folder under the internal
 * files dir, and all other entries keep their folders under the unzip path.
 */
package jp.dordetia.android.visittoyama.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipFile;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.vo.ZipFileInformationVo;

public class ExtractZippedFileTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Callbacks run on the UI thread: onStart before any work, changeTargetFile and onProgress
     * from progress updates, and onFinish with the final result.
     */
    public interface TaskListener{
        /** 解凍開始 */
        public void onStart();
        /** 
         * @param entryCount zipファイル内のファイル数
         * @param extractedCount 解凍中のzipファイルの番号（1始まり）
         * @param targetCount zip解凍の対象となるファイル数
         */
        public void changeTargetFile(int entryCount,int extractedCount,int targetCount);
        /** 解凍中 */
        public void onProgress(int count);
        /** リスナーからキャンセル時の呼び出し */
        public void onCancel();
        /** 解凍完了 */
        public void onFinish(boolean isSuccess);
    }
    
    /**
     * Has no default value, so it must be assigned through setListener before the task starts.
     */
    private TaskListener mListener;
    /**
     * Each element's name is resolved against the external files dir, and its getCount value is
     * reported as the entry count for that archive.
     */
    private List<ZipFileInformationVo> mList;
    /**
     * Root for non-sqlite entries; every such output path is checked against it by ensureInside.
     */
    private String mUnzipPath;
    private Context mContext;
    
    /**
     * @param list 対象のZipファイルリスト
     * @param unzipPath 解凍先
     * @param context コンテキスト
     */
    public ExtractZippedFileTask(List<ZipFileInformationVo> list,String unzipPath,Context context){
        mList = list;
        mUnzipPath = unzipPath;
        mContext = context;
    }
    
    @Override
    protected void onPreExecute() {
        mListener.onStart();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        String zipDirPath = mContext.getExternalFilesDir(null).getAbsolutePath();
        
        ZipFile zf = null;
        String zipFileName = null;
        InputStream in = null;
        FileOutputStream out = null;
        // Starts as an empty path so the first entry with folders never matches and gets its
        // folder created; afterwards it caches the last folder, so entries in the same folder skip
        // the exists and mkdirs calls.
        File f = new File("");
        String zipDir = null;
        String fileName = null;
		boolean isSqlite = false;
        
        for(int i = 0;i<mList.size();i++){
            // When the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
            // onFinish is not delivered on this path.
            if(isCancelled()){
                return false;
            }
            
            int count = mList.get(i).getCount();
            // Goes to changeTargetFile; for example, the second of three archives with 40 entries
            // publishes (40, 2, 3).
            publishProgress(count, i+1, mList.size());
            
            zipFileName = zipDirPath+"/"+mList.get(i).getName();
			
            try {
                // Entry names are decoded as UTF-8, and CRC checking is turned on before any entry
                // is read.
                zf = new ZipFile(zipFileName,"UTF-8");
                zf.setPassword("ZIP_PASSWORD".getBytes());
                zf.setCheckCrc(true);
                // Counts files written in this archive only, so onProgress restarts from 1 for
                // each archive.
                int j = 0;
                Iterator<ZipEntry> it = zf.getEntriesIterator();
                while(it.hasNext()){
                    if(isCancelled()){
                        return false;
                    }
					isSqlite = false;
                    ZipEntry entry = it.next();
                    String entryName = entry.getName();
                    fileName = entryName;
                    // An entry without a slash goes straight into mUnzipPath.
                    zipDir = mUnzipPath;
                    // Splits at the last slash; for example, "maps/a/b.png" gives cutStart 6,
                    // zipDir mUnzipPath+"/maps/a" and fileName "b.png".
                    if(entryName.indexOf("/")!=-1){
                        int cutStart = entryName.lastIndexOf("/");
                        zipDir = mUnzipPath+"/"+entryName.substring(0,cutStart);
                        fileName = entryName.substring(cutStart+1);
                        // Throws IOException when the canonical folder falls outside mUnzipPath,
                        // which the catch turns into a false result for the whole task.
                        ensureInside(mUnzipPath, new File(zipDir), entryName);
                        if(!f.getPath().equals(zipDir)){
                            f = new File(zipDir);
                            if(!f.exists()){
                                f.mkdirs();
                            }
                        }
                    }
					// This is a substring match anywhere in the name, so both "data.sqlite" and
					// "sqlite_x.db" count.
					if(fileName.indexOf("sqlite")>-1){
						isSqlite = true;
					}

                    // Directory entries are skipped only after their folder has been created; for
                    // a name like "dir/" the fileName is empty.
                    if(entry.isDirectory()){
                        continue;
                    }

                    in = zf.getInputStream(entry);
					if(isSqlite){
						// The folder name comes from the archive path through FileUtil, and only
						// the last part of the entry name is kept.
						File dbDir = new File(mContext.getFilesDir(),FileUtil.getPublishIdFromZipFile(zipFileName));
						if(!dbDir.exists()){
							dbDir.mkdirs();
						}
			            out = new FileOutputStream(dbDir.getAbsolutePath()+"/"+fileName);
		            }else{
			            ensureInside(mUnzipPath, new File(zipDir+"/"+fileName), entryName);
			            out = new FileOutputStream(zipDir+"/"+fileName);
					}

                    // Copies in 1 KB chunks until read returns -1.
                    byte[] buf = new byte[1024];
                    int len = 0;
                    while(-1!=(len=in.read(buf))){
                        out.write(buf,0,len);
                    }
                    // Pre-increments, so the first file written reports 1.
                    publishProgress(j+=1);
                    out.close();
                    // Nulling after close means the finally block closes only streams left open by
                    // an exception or an early return.
                    out=null;
                    in.close();
                    in=null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException stops all remaining archives and returns false; the finally
                // block still runs.
                return false;
            } finally {
                try {
                    if(out!=null)out.close();
                    if(in!=null)in.close();
                    if(zf!=null)zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when every archive is processed without an exception or a cancellation.
        return true;
        
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mListener.onFinish(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    	if(values.length==1){
    		mListener.onProgress(values[0]);
    	}else if(values.length==3){
    		mListener.changeTargetFile(values[0], values[1], values[2]);
    	}
    }

    public void setListener(TaskListener listener){
        this.mListener = listener;
    }

    /**
     * Canonical paths resolve ".." and symlinks, and the separator suffix matters: with base
     * "/data/out", "/data/out2/x" is rejected while "/data/out/x" and the base itself pass.
     */
    private static void ensureInside(String baseDir, File target, String entryName) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        if(!path.equals(base) && !path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)){
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
    }
}
