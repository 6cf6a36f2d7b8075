/*
 * Sends HTTP requests through HttpURLConnection and returns the response either as text or as a
 * file saved on disk. Each public method parses the URL, opens one connection and sets the
 * User-Agent from UrlGenerator. It writes a request body unless the method is GET, reads the whole
 * response, then closes its streams and disconnects in a finally block. The Map overload and
 * getFile turn parameters into a form-style query string before sending, and the Map overload
 * hands its string to the String overload. Calls share no state; malformed URLs and I/O errors are
 * printed and reported as a null return.
 */
package jp.dordetia.android.visittoyama.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public final class HttpUtils {
    //*******************************
    // 定数
    //*******************************
    public static final String METHOD_GET = "GET";
    /**
     * Only an exact, case-sensitive match with METHOD_GET suppresses the request body in the
     * methods below; POST or any other method string makes them write one.
     */
    public static final String METHOD_POST = "POST";

    /**
     * Used both as the BufferedInputStream size and as the copy buffer length in getFile, so each
     * read moves at most 5120 bytes to the file.
     */
    private static final int IO_BUFFER_SIZE = 5120;

    //*******************************
    // パブリックメソッド
    //*******************************
    /**
     * 指定URLよりレスポンスボディを取得する.
     *
     * @param url post通信先URL
     * @param postParam post通信時に送信するパラメータ
     *
     * @return レスポンスBody
     */
    final static public String getResponseBody(final String url, final String postParam, final String method) {

        // A malformed URL ends the call with null before any connection is opened.
        URL urlObject = null;
        try {
            urlObject = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        // postParam must not be null. It is encoded with the platform default charset and is built
        // even for GET, where it is never sent.
        final byte[] postData = postParam.getBytes();

        HttpURLConnection connection = null;
        InputStream in = null;
        BufferedReader reader = null;
        try {

            connection = (HttpURLConnection) urlObject.openConnection();
            // A GET sends no body: writing one would turn it into a POST.
            connection.setDoOutput(!METHOD_GET.equals(method));
            connection.addRequestProperty("User-Agent", UrlGenerator.getUserAgent());
            connection.setRequestMethod(method);
            // getDoOutput reflects the choice made above, so the body is written only for non-GET
            // methods. Closing the stream completes the body before the response is read.
            if (connection.getDoOutput()) {
                OutputStream out = connection.getOutputStream();
                out.write(postData);
                out.close();
            }

            //レスポンス取得
            connection.getResponseCode();

            in = connection.getInputStream();
            // getInputStream throws an IOException for an error status such as 404, so reaching
            // here means a non-error response. The reader decodes it with the platform default
            // charset.
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String line;
            // readLine strips line terminators, so a body of two lines "a" and "b" comes back as
            // "ab".
            while((line = reader.readLine()) != null) {
                response.append(line);
            }
            // The finally block still runs after this return, closing the reader and stream and
            // disconnecting.
            return response.toString();
        } catch (IOException e) {
            // Any I/O failure, including an error status, falls through to the null return at the
            // end.
            e.printStackTrace();
        } finally {
            // An exception while closing is swallowed so that the disconnect below still runs.
            try {
                if(reader != null) {
                    reader.close();
                }

                if(in != null) {
                    in.close();
                }
            } catch(IOException nothing) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    /**
     * Joins the entries as key=value pairs separated by &, encoding only the values with
     * Uri.encode, then sends the result through the String overload. For {q: "a b", n: "1"} the
     * body is q=a%20b&n=1, with pair order following the map's iteration order. An empty map sends
     * an empty body, and a null map throws.
     */
    final static public String getResponseBody(final String url, final Map<String, String> postParam, final String method) {

        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> paramIterator = postParam.entrySet().iterator();
        while(paramIterator.hasNext()) {
            Map.Entry<String, String> param = paramIterator.next();
            builder.append(param.getKey()).append("=").append(Uri.encode(param.getValue()));
            // The & is added only when another entry follows, so no trailing separator appears.
            if (paramIterator.hasNext()) {
                builder.append("&");
            }
        }
        String postStr = builder.toString();

        return getResponseBody(url, postStr, method);
    }

    /**
     * urlへJsonを送信し、レスポンスボディを取得
     */
    final static public String getResponseBodyForJson(final String url, final String postParam, final String method) {
        // Follows the same flow as getResponseBody, differing only in the Content-Type header.
        // postParam is sent exactly as given, so it must already be JSON text and must not be
        // null.
        URL urlObject = null;
        try {
            urlObject = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        final byte[] postData = postParam.getBytes();

        HttpURLConnection connection = null;
        InputStream in = null;
        BufferedReader reader = null;
        try {
            connection = (HttpURLConnection) urlObject.openConnection();
            connection.setDoOutput(!METHOD_GET.equals(method));
            connection.addRequestProperty("User-Agent", UrlGenerator.getUserAgent());
            // Set before the body is written, because HttpURLConnection rejects new request
            // headers once the output stream has connected.
            connection.addRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod(method);
            if (connection.getDoOutput()) {
                OutputStream out = connection.getOutputStream();
                out.write(postData);
                out.close();
            }

            //レスポンス取得
            connection.getResponseCode();

            in = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer response = new StringBuffer();
            String line;
            while((line = reader.readLine()) != null) {
                response.append(line);
            }
            return response.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(reader != null) {
                    reader.close();
                }

                if(in != null) {
                    in.close();
                }
            } catch(IOException nothing) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }



    /**
     * 指定Url、postParamをもとにfile取得
     *
     * @param outputDirPath 保存先directoryPath
     * @param outputFileName 保存fileName
     *
     * @return 保存したファイルの絶対パス、失敗時はnull
     */

    final static public String getFile(final Context context, final String urlStr, final Map<String, String> postParam, final String outputDirPath, final String outputFileName, final String method) {
        // An empty URL, directory or file name returns null without touching the network or disk.
        if (TextUtils.isEmpty(urlStr) || TextUtils.isEmpty(outputDirPath) || TextUtils.isEmpty(outputFileName)) {
            return null;
        }

        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        //POSTパラメータを連結

        final StringBuilder builder = new StringBuilder();
        // A null map leaves the body empty; otherwise the pairs use the same key=value&... format
        // as the Map overload of getResponseBody.
        if (postParam != null) {

            final Iterator<Map.Entry<String, String>> paramIterator = postParam.entrySet().iterator();
            while(paramIterator.hasNext()) {
                Map.Entry<String, String> param = paramIterator.next();
                builder.append(param.getKey()).append("=").append(Uri.encode(param.getValue()));
                if (paramIterator.hasNext()) {
                    builder.append("&");
                }
            }
        }
        final String post = builder.toString();

        // If the directory cannot be created, the FileOutputStream below throws and the method
        // returns null.
        if (!new File(outputDirPath).exists()) {
            new File(outputDirPath).mkdirs();
        }
        // An existing file of this name is truncated and overwritten once the response starts
        // streaming.
        final File outputFile = new File(outputDirPath, outputFileName);


        InputStream in = null;
        HttpURLConnection connection = null;
        FileOutputStream out = null;

        //取得のみ
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.addRequestProperty("User-Agent", UrlGenerator.getUserAgent());
            connection.setRequestMethod(method);
            connection.setDoOutput(!METHOD_GET.equals(method));
            if (connection.getDoOutput()) {
                final OutputStream outputStream = connection.getOutputStream();
                final byte[] postData = post.getBytes();
                outputStream.write(postData);
                outputStream.close();
            }

            //レスポンス取得

            //ファイルとして保存
            in = connection.getInputStream();
            in = new BufferedInputStream(in, IO_BUFFER_SIZE);

            // The file is opened only after getInputStream succeeds, so an error status creates no
            // file. A failure during copying leaves the bytes written so far.
            out = new FileOutputStream(outputFile);
            byte[] buf = new byte[IO_BUFFER_SIZE];
            int len = 0;
            // read returns -1 at end of stream, and each pass writes only the len bytes actually
            // read: at most 5120 per pass, so a 12000-byte body takes at least three.
            while( (len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // The path is resolved from outputDirPath and outputFileName; the finally block
            // flushes and closes the file before the caller receives it.
            return outputFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The file stream is closed before the input stream, and disconnect runs even if
                // closing throws.
                if (out != null) {
                    out.flush();
                    out.close();
                }

                if(in != null) {
                    in.close();
                }
            } catch(IOException nothing) {
                //何もしない
            }
            if (connection != null) {
                connection.disconnect();
            }
        }



        return null;
    }

}
