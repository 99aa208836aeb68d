/*
 * Fetches a URL with one GET and returns the whole response body as a string. It returns null when
 * the status is not 200 or any I/O error occurs. The body is read through a character reader into
 * a builder in 512-char chunks. On every path, the finally block releases the stream, the reader,
 * any error stream and the connection.
 */
package com.fentera.third.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    /**
    * 请求URL获取非图片页面内容。
    * @param url 请求地址
    * @return 页面内容，失败时为null
    */
    public static String requestGetData(String url){
        String result = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            URL myUrl = new URL(url);
            conn = (HttpURLConnection) myUrl.openConnection();
            conn.setConnectTimeout(10000);  //设置连接超时为10秒，单位毫秒
            // Reading also gives up after 10 seconds without data; the resulting IOException is
            // caught and leaves the result null.
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int code = conn.getResponseCode();
            // Any other status, including other 2xx codes such as 204, leaves the result null
            // without reading a body.
            if (code == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();  //字节输入流
                isr = new InputStreamReader(is); //转化为字符输入流
                StringBuilder builder = new StringBuilder();   //封装内容
                int len = 0;
                char[] buffer = new char[512];
                while ((len = isr.read(buffer )) != -1) {
                    builder.append(buffer , 0, len);
                }
                result = builder.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(isr != null){
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(conn != null){
                // Closed here because a non-200 response may carry a body that the success branch
                // never read; it is released before disconnecting.
                InputStream es = conn.getErrorStream();
                if(es != null){
                    try {
                        es.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                conn.disconnect();
            }
        }
        return result;
    }
}
