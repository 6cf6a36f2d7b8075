/*
 * Static helpers that locate, build, read, write, copy, delete and extract the app's files on
 * Android storage. The internal files directory holds the auth file, xml/magazine.list.xml,
 * publish_image and per-publishId folders with .sqlite databases. The external files directory
 * holds a working folder per publishId, with info, faq, spot/detail and coupon subfolders that the
 * path builders append to. The delete helpers skip any name containing "auth", so the file read by
 * getAuthCode survives them. Most failures are printed and turned into null, false or a plain
 * return rather than thrown.
 */
package jp.dordetia.android.visittoyama.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.Locale;

import jp.hishidama.zip.ZipEntry;
import jp.hishidama.zip.ZipFile;
import jp.dordetia.android.visittoyama.vo.ZipFileInformationVo;

public class FileUtil {

	/** マガジンListのXMLファイル名 */
	private static final String MAGAZINE_LIST_XML_NAME = "magazine.list.xml";

	/**
	 * DBファイル名を取得する。
	 * 
	 * @param directory  サーチするディレクトリPATH
	 * @return DBファイル名
	 */
	public static final String getDatabaseFileName(String directory) {
		// Returns the first name, in File.list() order, that ends with "sqlite": "guide.sqlite"
		// matches, "guide.sqlite3" does not. Returns null when the directory is absent or nothing
		// matches, and gives only the name, not the full path as getDbFilePath does.
		String fname = null;

		File dir = new File(directory);
		if (dir.exists()) {
			String[] files = dir.list();
			for (int i = 0; i < files.length; i++) {
				if (files[i].indexOf("sqlite") > -1 && files[i].endsWith("sqlite")) {	// 拡張子がDBファイル
					fname = files[i];
					break;
				}
			}
		}

		return fname;
	}	
	
	/**
	 * ディレクトリ&ファイル削除。
	 *
	 *<p>
	 *  名前に"auth"を含むファイルは削除しない。
	 *</p>
	 * 
	 * @param fileName
	 */
	public static final void deleteAll(String fileName) {
		deleteAll(new File(fileName));
	}
	
	/**
	 * Deletes depth-first, so children go before their directory and the final delete() finds it
	 * empty. Children whose names contain "auth" are skipped at every level, so a directory
	 * holding one stays, because delete() on a non-empty directory fails silently. The file passed
	 * in is deleted whatever its own name.
	 */
	public static final void deleteAll(File file) {
		// ディレクトリだったらファイルリストを取得
		if (file.isDirectory()) {
			String[] files = file.list();

			// ファイルリストの数だけループ
			for (int i = 0; i < files.length; i++) {
				String curDir = file.getAbsolutePath();	// カレントディレクトリ
				// 名前に"auth"を含むファイルは削除しない
				if (-1 <  files[i].indexOf("auth")) {
					continue;
				}
				// ファイル、ディレクトリ削除
				deleteAll(curDir + "/" + files[i]);
			}
		}
		// ファイル、空ディレクトリ削除
		file.delete();
	}
	
	/**
	 * データディレクトリの中身を全て削除するが指定のファイルは残す
	 *
	 *<p>
	 *  名前にextsまたは"auth"を含むファイルは削除しない。
	 *</p>
	 * 
	 * @param context コンテキスト
	 * @param exts 除外ファイル
	 */
	public static final void deleteAllFilesExceptTarget(Context context, String exts) {
		
		// Only the children of the internal files directory are removed; the directory itself
		// stays. exts is matched as a substring anywhere in the name, so exts "db" keeps both
		// "main.db" and "dbcache".
		File file = context.getFilesDir();
		
		if (file.isDirectory()) {
			String[] files = file.list();

			// ファイルリストの数だけループ
			for (int i = 0; i < files.length; i++) {
				// 名前にextsまたは"auth"を含むファイルは削除しない
				if (-1 <  files[i].indexOf(exts) || -1 <  files[i].indexOf("auth")) {
					continue;
				}
				// ファイル、ディレクトリ削除
				deleteAll(file.getAbsolutePath() + "/" + files[i]);		
			}
		}
	}
	
 	/** 
	 * ZipファイルからZip情報を取得する
	 * 
	 * @param zipFile Zipファイルオブジェクト 
	 * @return Zip情報
	 */
	public static final ZipFileInformationVo getZipFileInformation(File zipFile) {
		ZipFileInformationVo zipInfoVo = null;
		// 拡張子を抽出し、拡張子が"zip"の場合のみサイズ情報を計算する
		String zipFileName = zipFile.getName();
		// With no dot, lastIndexOf gives -1 and the whole name is taken. "Archive.ZIP" yields
		// "ZIP", which is accepted after lowercasing, and a file named just "zip" is accepted too.
		String extension = zipFileName.substring(zipFileName.lastIndexOf(".") + 1);
		// ファイルがzipファイルなら
		if (extension.toLowerCase(Locale.JAPAN).equals("zip")) {
			ZipFile zip = null;
			try {
				int count = 0;
				long size = 0;
				zip = new ZipFile(zipFile, "UTF-8");
				zip.setPassword("<zip-password>".getBytes());
				zip.setCheckCrc(true);

				Iterator<ZipEntry> en = zip.getEntriesIterator();
				// Every entry, directories included, adds one to count and its getSize() value to
				// size. Entries of 100 and 250 bytes give count 2 and totalSize 350.
				while (en.hasNext()) {
					count++;
					ZipEntry entry = en.next();
					 size += entry.getSize();
				}
				// The value object is built only after the whole listing succeeds, so an
				// IOException leaves the result null, as does a non-zip name.
				zipInfoVo = new ZipFileInformationVo();
				zipInfoVo.setCount(count);
				zipInfoVo.setTotalSize(size);
				zipInfoVo.setName(zipFile.getName());
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (zip != null) {
						zip.close();
					}
				} catch (IOException e) {
				}	
			}
		}
		return zipInfoVo;
	}
	
	/**
	 * 外部メモリ内の空き容量を求める
	 * @return	利用可能空き容量（バイト数）。外部メモリのパスが取得できない場合は-1
	 */
	public static final long getExternalMemoryAvailableSize() {
		File sdcardPath = Environment.getExternalStorageDirectory();
		
		long result = -1;
		if (sdcardPath != null) {
			StatFs statFs = new StatFs(sdcardPath.getAbsolutePath());
			// Both factors are long, so the product has no int overflow: 4096-byte blocks ×
			// 1,000,000 available blocks = 4,096,000,000 bytes.
			long blockSize = statFs.getBlockSize();
			long availableBlocks = statFs.getAvailableBlocks();
			result = blockSize * availableBlocks;
		}
		return result;
	}
	
	/**
	 * 内部メモリのサイズを返す。
	 * 
	 * @return 内部メモリのサイズ(パスが取得できない場合は -1 を返す)
	 */
	public static long getInternalMemorySize() {
	    File path = Environment.getDataDirectory();
	    long result = -1;
		if (path != null) {
	    	StatFs stat = new StatFs(path.getPath());
	    	long blockSize = stat.getBlockSize();
	    	// Uses the total block count of the data partition, so this is its full capacity, not
	    	// its free space.
	    	long totalBlocks = stat.getBlockCount();
	    	result = blockSize * totalBlocks;
		}
		
	    return result;
	}	
	
	/**
	 * マガジンリストのXMLを保存する
	 * @param context
	 * @param magazineXml
	 */
	public static final void saveMagazineListXml(final Context context, final String magazineXml) {
		
		// データディレクトリ
		final File dir = new File(context.getFilesDir().getAbsolutePath() + "/xml");
		
		//指定したディレクトリがない場合は、作成する
		if (!dir.exists()) {
			// If the folder cannot be made, opening the stream below throws and the error is only
			// printed.
			dir.mkdirs();
		}
		
		File magazineListXml = new File(dir, MAGAZINE_LIST_XML_NAME);
		
		FileOutputStream fos = null;
		OutputStreamWriter os = null;
		try {
			try {
				// FileOutputStream truncates, so each save replaces the previous list entirely;
				// the text is encoded as UTF-8.
				fos = new FileOutputStream(magazineListXml);
				os = new OutputStreamWriter(fos, "UTF-8");
				os.write(magazineXml);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} finally {
			try {
				// The writer is closed first so its buffered characters are flushed into fos;
				// closing fos afterwards closes the same stream a second time.
				if (os != null) {
					os.close();	
				}
				if (fos != null) {
					fos.close();	
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
	/**
	 * ローカルに保存されているXMLファイルを取得する
	 * @param context
	 * @return
	 */
	public static final String getMagazineListXml(Context context) {

		File cacheXmlFile = new File(context.getFilesDir().getAbsolutePath() + "/xml/" + MAGAZINE_LIST_XML_NAME);
		if (cacheXmlFile.exists()) {
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(cacheXmlFile));
				String buff;
				// readLine strips line terminators, so the result is all lines joined with no
				// newlines. An empty file gives "", while a missing file or a read error gives
				// null.
				while ((buff = reader.readLine()) != null) {
					builder.append(buff);
				}
				// Returning inside try still runs the finally block, which closes the reader.
				return builder.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * ファイルが存在するかを判定する。
	 * 
	 * @param fileName ファイル名（パスを含む）
	 * @return boolean true:存在する、falseしない
	 */
	public static final boolean isExistsFile(String fileName) {
		
		File file = new File(fileName);
		
		return file.exists();	
	}

	/**
	 * zipを解凍したファイルの保存先を取得する
	 *
	 * @param context
	 * @return
	 */
	public static final String getUnzipDirectoryPath(final Context context) {
        
		// The unzip root and every per-publishId working folder share this app-specific external
		// files directory.
		String unzipDirectoryPath = context.getExternalFilesDir(null).getAbsolutePath();
        
        return unzipDirectoryPath;
	}
	/**
	 * 作業用ディレクトリを取得する
	 * 
	 * @param context
	 * @param publishId  発行ID
	 * @return
	 */
	public static final String getWorkingDirectoryPath(final Context context, final String publishId) {
        
		// With publishId "123" this gives "<external files dir>/123"; nothing is created here.
		String workingDirectoryPath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + publishId;
        
        return workingDirectoryPath;
	}

	/**
	 * 現在有効なDBファイルのパスを取得する<br/>
	 * 
	 * @param context
	 * @param publishId
	 * @return
	 */
	public static final String getDbFilePath(final Context context, final String publishId) {
		String dbFilePath = null;
		
		// Looks in the internal files directory, not the external working folder. Returns the full
		// path of the first name ending in ".sqlite" in list order, or null when the folder is
		// absent or holds none.
		File zippedPublishDirectory = new File(context.getFilesDir(), publishId);
		if (zippedPublishDirectory != null && zippedPublishDirectory.exists()) {
			String[] files = zippedPublishDirectory.list();
			for (int i = 0; i < files.length; i++) { 
				if (files[i].endsWith(".sqlite")) {
					// 最初に見つかった.sqliteファイルを選択
					dbFilePath = zippedPublishDirectory.getAbsolutePath() + "/" + files[i];
					break;
				}
			}
		}
		return dbFilePath;
	}

	/**
	 * Zipファイルのファイル名から、PublishIDを取得する
	 * 
	 * @param zippedFilePath ファイル名
	 * @return 発行ID
	 */
	public static final String getPublishIdFromZipFile(String zippedFilePath) {
		String publishId = null;
		if (!TextUtils.isEmpty(zippedFilePath)) {
			// "/sdcard/dl/123.zip" becomes "123.zip" and then "123". The name must contain ".zip":
			// otherwise indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
			// Null or empty input returns null.
			String fileName = zippedFilePath.substring(zippedFilePath.lastIndexOf("/") + 1);
			publishId = fileName.substring(0, fileName.indexOf(".zip"));
		}
		return publishId;
	}
	
	public static final boolean isSdcardAccessEnabled() {
		// "mounted" is the value of Environment.MEDIA_MOUNTED; a read-only mount reports
		// "mounted_ro" and returns false.
		if (Environment.getExternalStorageState().equals("mounted")) {
			return true;
		}
		return false;
	}
	
	// AuthCodeデータ取得
	public static final String getAuthCode(Context context) {
		// This is the same "auth" name the delete helpers skip, so the file survives data
		// clearing.
		String fileName = "auth";
		FileInputStream fis = null;
		try {
			// Returns the lines joined without newlines, "" when the file is empty, and null when
			// it is missing or a read fails.
			fis = context.openFileInput(fileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
			String str;
			StringBuffer strBuffer = new StringBuffer();
			while ((str = reader.readLine()) != null) {
				strBuffer.append(str);
			}
			reader.close();
			// データがある場合
			if (strBuffer.toString() != null && strBuffer.toString().length() >= 1) {
				return strBuffer.toString();
			} else {
				return "";
			}
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
	
	public static final String convertImageNameFromPngTo2xPng(String source) {
		return FileUtil.convertImageNameFromPngTo2xPng(source, false);
	}
	
	/**
	 * 画像名を変換する
	 * 
	 * @param source
	 * @param isHighlighted
	 * @return
	 */
	public static final String convertImageNameFromPngTo2xPng(String source, boolean isHighlighted) {
		String result = null;
		if (!TextUtils.isEmpty(source)) {
			if (source.toLowerCase(Locale.JAPAN).endsWith(".png")) {
				if (isHighlighted) {
					result = source.substring(0, source.length() - 4) + "b@2x.png"; // highlighted用
				} else {
					result = source.substring(0, source.length() - 4) + "@2x.png";
				}
			} else if (source.indexOf(".") == -1) {
				// 拡張子無し
				if (isHighlighted) {
					result = source + "b@2x.png"; // highlighted用
				} else {
					result = source + "@2x.png";	
				}
			}
		}
		return result;
	}
	
	public static final String getJunreIconImagePath(String workingDirectory, String iconName) {
		String imagePath = null;
		if (!TextUtils.isEmpty(iconName)) {
			// ("/w/123", "spa") gives "/w/123/icon/spa.png", while "spa.gif" is kept as given. A
			// null or empty icon name returns null.
			imagePath = workingDirectory + File.separator + "icon" + File.separator;
			if (iconName.indexOf(".") != -1) {
				imagePath += iconName; 
			} else {
				// 拡張子がない場合はpngを付与
				imagePath += iconName + ".png";
			}
		}
		return imagePath;
	}
	

	/**
	 * 発行情報ディレクトリパスを取得する<br/>
	 * 
	 * @param context
	 * @param publishId
	 * @return
	 */
	public static final String getTravelInformationDirectoryPath(Context context, String publishId) {
		// ディレクトリ作成
		File dir = new File(context.getExternalFilesDir(null).getAbsolutePath() 
				+ File.separator + publishId
				+ File.separator + "info");
		
		//指定したディレクトリがない場合は、作成する
		if (!dir.exists()) {
			// Unlike most path builders here, this one creates <external files
			// dir>/<publishId>/info when it is missing.
			dir.mkdirs();
		}
		return dir.getAbsolutePath(); 
	}
	
	/**
	 * 発行画像を保存しているディレクトリを取得する<br/>
	 * 
	 * @param context
	 * @return
	 */
	public static final String getPublishImageDirectory(final Context context) {
		// データディレクトリ
		File dir = new File(context.getFilesDir(), "publish_image");
		
		//指定したディレクトリがない場合は、作成する
		if (!dir.exists()) {
			// The internal files/publish_image folder is created on first request.
			dir.mkdirs();
		}
		return  dir.getAbsolutePath();
	}
	
	
	public static final String getSpotDetailImagePath(Context context, String publishId, String fileName) {
		// Only builds the path; nothing is created or checked.
		return context.getExternalFilesDir(null).getAbsolutePath() + File.separator + publishId
				+ File.separator + "spot/detail" + File.separator + fileName;
	}
	
	public static final String getFaqUrl(Context context, String publishId) {
		// Points at faq/index.html under the publishId working folder. The info variant below
		// points at info/index.html, in the folder getTravelInformationDirectoryPath creates.
		String url = "file:///" + context.getExternalFilesDir(null).getAbsolutePath() + File.separator + publishId
			+ File.separator + "faq/index.html";
		return url;
	}
	
	public static final String getTravelInformationUrl(Context context, String publishId) {
		String url = "file:///" + context.getExternalFilesDir(null).getAbsolutePath() + File.separator + publishId
				+ File.separator + "info/index.html";
		return url;
	}
	
	
	/**
	 * ファイルのコピー
	 * 
	 * @param fromFile 元ファイル
	 * @param toFile 先ファイルパス
	 */

	public static final void copy(File fromFile, String toFile) {
		FileChannel srcChannel = null;
		FileChannel dstChannel = null;

		try {
			srcChannel = new FileInputStream(fromFile).getChannel();
			dstChannel = new FileOutputStream(new File(toFile)).getChannel();
			// Copies the whole source from position 0 into a new or truncated target. Errors are
			// only printed, so a failed copy can leave an empty or partial target.
			srcChannel.transferTo(0, srcChannel.size(), dstChannel);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each channel closes in its own try, so a failure closing the source still lets the
			// destination close.
			if (srcChannel != null) {
				try {
					srcChannel.close();
				} catch (IOException e) {
				}
			}
			
			if (dstChannel != null) {
				try {
					dstChannel.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * クーポンディレクトリーパス取得
	 * @param context
	 * @param publishId
	 * @return
	 */
	public static final String getCouponDirectoryPath(final Context context, final String publishId) {
        // Concatenating the File uses its path string, so this equals getWorkingDirectoryPath +
        // "/coupon"; no folder is created.
        String path = context.getExternalFilesDir(null) + File.separator + publishId + File.separator + "coupon";
        return path;
	}	
	/**
	 * クーポンImageディレクトリーパス取得
	 * @param context
	 * @param publishId
	 * @return
	 */
	public static final String getCouponMainImageDirectoryPath(final Context context, final String publishId) {
		String path = getCouponDirectoryPath(context, publishId) + File.separator + "main";
		return path;
	}
	/**
	 * クーポンサムネイルImageディレクトリーパス取得
	 * @param workingDirectory
	 * @return
	 */
	public static final String getCouponThumbnailImageDirectoryPath(String workingDirectory) {
		// Matches the Context overload below when workingDirectory comes from
		// getWorkingDirectoryPath for the same publishId; "tumbnail" is the folder name as used.
		String path = workingDirectory + File.separator + "coupon" + File.separator + "tumbnail";
		return path;
	}
	
	/**
	 * クーポンサムネイルImageディレクトリーパス取得
	 * @param context
	 * @param publishId
	 * @return
	 */
	public static final String getCouponThumbnailImageDirectoryPath(final Context context, final String publishId) {
		String path = getCouponDirectoryPath(context, publishId) + File.separator + "tumbnail";
		return path;
	}
	public static final String getCouponTitleImageDirectoryPath(final Context context, final String publishId) {
		String path = getCouponDirectoryPath(context, publishId) + File.separator + "title";
		return path;
	}
	
	private static boolean isInsideDirectory(File dir, File target) throws IOException {
		// Canonical paths resolve ".." and symbolic links before comparing, so an entry "../x"
		// resolves outside the target and fails.
		String base = dir.getCanonicalPath();
		String path = target.getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/abc" counting as inside
		// "/data/ab".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
	/**
	 * ZIPファイルを解凍する
	 * @param zippedFilePath
	 * @param extractingDirectoryPath
	 * @param isDeleteOldFile
	 * @return
	 */
	public static final boolean extractZippedFile(String zippedFilePath, String extractingDirectoryPath, boolean isDeleteOldFile) {
		
		ZipFile zip = null;
		InputStream input = null;
		FileOutputStream out = null;
		try {
			int len = 0;
			byte[] aryBuf = new byte[1024];
			zip = new ZipFile(zippedFilePath, "UTF-8");
			zip.setPassword("<zip-password>".getBytes());
			zip.setCheckCrc(true);

			Iterator<ZipEntry> en = zip.getEntriesIterator();
			// Holds the last directory made. Its empty starting path means the first nested entry
			// always triggers creation, and later entries in the same folder skip the repeat.
			File dir = new File("");
			while (en.hasNext()) {
				
				String baseDirName = extractingDirectoryPath;
				ZipEntry entry = en.next();
				String entryName = entry.getName();
				// Each entry is checked before anything is written for it. One resolving outside
				// the target throws, ending the extraction with false and leaving files already
				// written in place.
				if (!isInsideDirectory(new File(extractingDirectoryPath), new File(extractingDirectoryPath, entryName))) {
					throw new IOException("Invalid zip entry: " + entryName);
				}
				String saveFileName = entryName;
				// Splits on File.separator: "spot/detail/a.png" gives folder
				// "<target>/spot/detail" and file "a.png". A directory entry "img/" gives folder
				// "<target>/img" and an empty name, so only its folder is made.
				if (-1 != entryName.indexOf(File.separator)) {
					// /＊/＊形式の場合はディレクトリ作成を行う
					int endIndex = entryName.lastIndexOf(File.separator);
					baseDirName = entryName.substring(0, endIndex);
					saveFileName = entryName.substring(endIndex + 1);
					baseDirName = extractingDirectoryPath + File.separator + baseDirName;
					
					// 親ディレクトリの作成
					// 直前と同じディレクトリの場合は生成しない
					if (!dir.getPath().equals(baseDirName)) {
						dir = new File(baseDirName);
						if (!dir.exists()) {
							dir.mkdirs();
						}
					}
				}
				
				// Top-level entries are written straight into extractingDirectoryPath, which must
				// already exist.
				if (!entry.isDirectory()) {
					input = zip.getInputStream(entry);
					out = new FileOutputStream(baseDirName + "/" + saveFileName);
					while (true) {
						len = input.read(aryBuf);
						if (-1 == len) {
							break;
						}
						out.write(aryBuf, 0, len);
					}
					// Closing and nulling after each entry frees the handles before the next one
					// and keeps the finally block from closing finished streams again.
					out.close();
					input.close();
					out = null;
					input = null;
					len = 0;
				}
			}
			// The zip is deleted only after every entry was extracted; on failure it is kept.
			if (isDeleteOldFile) {
				deleteAll(zippedFilePath);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (input != null) {
					input.close();
				}
				if (zip != null) {
					zip.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
		return false;
	}
}
