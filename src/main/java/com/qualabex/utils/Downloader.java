/*
 * Streams the body of a URL into a local file in 1 KB chunks, blocking until the copy ends.
 */
package com.qualabex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download; callers run it off the UI thread and open the file right after it returns.
 */
public class Downloader {

    public static void DownloadFile(String fileURL, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(fileURL).openConnection();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop.
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Any IOException, including an HTTP error status thrown by getInputStream, is only
            // printed; the method returns normally and the file may be absent or partly written.
            e.printStackTrace();
        }
    }
}
