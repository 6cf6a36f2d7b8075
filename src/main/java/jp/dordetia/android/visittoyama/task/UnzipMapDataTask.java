/*
 * Extracts one password-protected zip archive on a background thread, taking the archive path and
 * the destination as the two execute arguments. Before any work it reports the entry count from
 * the ZipFileInformationVo to onStart, then publishes a running count after each file it writes.
 * Entries whose file name contains "sqlite" go to a folder named by the publish id under the
 * internal files dir, and all other entries keep their folders under the destination. The listener
 * must be set before execute.
 */
package jp.dordetia.android.visittoyama.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipFile;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.vo.ZipFileInformationVo;

public class UnzipMapDataTask extends AsyncTask<String, Integer, Boolean> {

    public interface TaskListener{
        public void onStart(int max);
        public void onProgress(int count);
        public void onFinish(boolean result);
    }
    
    private TaskListener mListener;
    private ZipFileInformationVo mVo;
    /**
     * Deleted as a whole by FileUtil.deleteAll only when a cancellation is seen between entries.
     */
    private String mWorkingDir;
    private Context mContext;
    private String mPublishId;
    
    public UnzipMapDataTask(ZipFileInformationVo vo,String workingDir,Context context,String publishId){
        mVo = vo;
        mWorkingDir = workingDir;
        mContext = context;
        mPublishId = publishId;
    }
    
    @Override
    protected void onPreExecute() {
        mListener.onStart(mVo.getCount());
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Expects the zip path first and the destination second; fewer than two arguments throws
        // ArrayIndexOutOfBoundsException.
        String zipPath = params[0];
        String unzipPath = params[1];
        ZipFile zf = null;
        InputStream in = null;
        FileOutputStream out = null;
        // Empty initial path forces the first folder to be created, then caches the last folder to
        // skip repeated exists and mkdirs calls.
        File f = new File("");
        String zipDir = null;
        String fileName = null;
		boolean isSqlite = false;
        
        try {
            zf = new ZipFile(new File(zipPath),"UTF-8");
            zf.setPassword("ZIP_PASSWORD".getBytes());
            zf.setCheckCrc(true);
            int i = 0;
            Iterator<ZipEntry> it = zf.getEntriesIterator();
            while(it.hasNext()){
                // Cleans up the working dir before returning; AsyncTask then calls onCancelled
                // instead of onPostExecute, so onFinish is not called.
                if(isCancelled()){
                    FileUtil.deleteAll(mWorkingDir);
                    return false;
                }
				isSqlite = false;
                ZipEntry entry = it.next();
                String entryName = entry.getName();
                fileName = entryName;
                // An entry without a slash goes straight into unzipPath.
                zipDir = unzipPath;
                // For example, "tiles/12/3.png" gives zipDir unzipPath+"/tiles/12" and fileName
                // "3.png".
                if(entryName.indexOf("/")!=-1){
                    int cutStart = entryName.lastIndexOf("/");
                    zipDir = unzipPath+"/"+entryName.substring(0,cutStart);
                    fileName = entryName.substring(cutStart+1);
                    // An IOException from this check ends the whole extraction with false.
                    ensureInside(unzipPath, new File(zipDir), entryName);
                    if(!f.getPath().equals(zipDir)){
                        f = new File(zipDir);
                        if(!f.exists()){
                            f.mkdirs();
                        }
                    }
                }
                
				// Substring match anywhere in the file name.
				if(fileName.indexOf("sqlite")>-1){
					isSqlite = true;
				}

                // Folders for directory entries are already created at this point, so skipping
                // them loses nothing and adds no count.
                if(entry.isDirectory()){
                    continue;
                }

                in = zf.getInputStream(entry);
				if(isSqlite){
					// Only the final name part is used, so "db/map.sqlite" becomes
					// filesDir/<publishId>/map.sqlite.
					File dbDir = new File(mContext.getFilesDir().getAbsolutePath(),mPublishId);
					if(!dbDir.exists()){
						dbDir.mkdirs();
					}
		            out = new FileOutputStream(dbDir.getAbsolutePath()+"/"+fileName);
	            }else{
		            // The full output file path is checked as well as its folder.
		            ensureInside(unzipPath, new File(zipDir+"/"+fileName), entryName);
		            out = new FileOutputStream(zipDir+"/"+fileName);
				}

                byte[] buf = new byte[1024];
                int len = 0;
                while(-1!=(len=in.read(buf))){
                    out.write(buf,0,len);
                }
                // Pre-increments, so the first file reports 1.
                publishProgress(i+=1);
                out.close();
                out=null;
                in.close();
                in=null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Unlike the cancel path, an IOException leaves the working dir in place.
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
        return true;
    }
    
    @Override
    protected void onPostExecute(Boolean result) {
        mListener.onFinish(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Reads only the first value, since this task publishes only single values.
        mListener.onProgress(values[0]);
    }

    public void setListener(TaskListener listener){
        this.mListener = listener;
    }

    /**
     * Accepts the base itself or any canonical path under base plus a separator, so a sibling
     * folder sharing the base as a name prefix is rejected.
     */
    private static void ensureInside(String baseDir, File target, String entryName) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        if(!path.equals(base) && !path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)){
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
    }
    
}
