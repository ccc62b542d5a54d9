/*
 * Appends timestamped entries to a text file in the app's external files directory, but only while
 * the static switch is on; each call opens the file, appends one entry and closes it, and any
 * exception is printed and ignored.
 */
package ads.lifecycle;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

import core.AppContextHolder;

public class AdFileLogger {
    public static boolean enabled = false;
    @SuppressLint("SimpleDateFormat")
    public static void writeLog(String content) {
        try {
            if(!enabled) {
                return;
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
            String text = format.format(new Date()) + " : \n" + content + "\n\n";
            File xf = AppContextHolder.getInstance().getContext().getExternalFilesDir("");
            File df = new File(xf, "AdLog.txt");
            if(!df.exists()) {
                df.createNewFile();
            }
            // Mode "rwd" writes the file content to storage on each write, and seeking to the
            // current length makes the write an append.
            RandomAccessFile randomAccessFile = new RandomAccessFile(df, "rwd");
            try {
                randomAccessFile.seek(df.length());
                randomAccessFile.write(text.getBytes());
            } finally {
                randomAccessFile.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
