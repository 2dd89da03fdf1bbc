/*
 * Reads and writes text and JPEG bitmaps in the app's private file storage through the given
 * Context. The text methods pass IO errors up to the caller, except that readFile reports a
 * missing file as null. The bitmap methods instead catch errors, log them and show an error toast.
 */
package com.velvevio.tablet.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileHandler {

    private Context mContext;

    public FileHandler(Context context) {
        mContext = context;
    }

    public String readFile(String filename) throws IOException {
        BufferedReader reader = null;
        StringBuilder jsonString = new StringBuilder();

        try {
            InputStream inputStream = mContext.openFileInput(filename);
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line = null;
            // readLine drops line terminators, so a file holding "a" and "b" on two lines comes
            // back as "ab".
            while((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
        } catch (FileNotFoundException e) {
            // A missing file yields null rather than an exception, so callers must check for null
            // before parsing.
            return null;
        } finally {
            if(reader != null) {
                reader.close();
            }
        }

        return jsonString.toString();
    }

    public void saveFile(String filename, String data,  int mode) throws IOException {
        Writer writer = null;

        try {
            // The mode goes straight to openFileOutput, so Context.MODE_PRIVATE replaces the file
            // and Context.MODE_APPEND adds to it.
            OutputStream outputStream = mContext.openFileOutput(filename, mode);
            writer = new OutputStreamWriter(outputStream);
            writer.write(data);
        } finally {
            if(writer != null) {
                // Closing the writer flushes buffered characters; without the close, the data may
                // not reach the file.
                writer.close();
            }
        }
    }

    public void saveBitmap(Bitmap bitmap, String filename) {
        try {
            FileOutputStream outputStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
            // Quality 100 is the highest JPEG setting, so the image is compressed as little as
            // JPEG allows.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (FileNotFoundException e) {
            Log.d("Log Error", Constants.MSG_FILE_NOT_FOUND);
            Common.showErrorToast(mContext, Constants.MSG_FILE_NOT_FOUND);
        } catch (IOException e) {
            Log.d("Log Error", Constants.MSG_IO_ERROR);
            Common.showErrorToast(mContext, Constants.MSG_IO_ERROR);
        }
    }

    public Bitmap loadBitmap(String filename) {
        Bitmap bitmap = null;
        try {
            FileInputStream inputStream = mContext.openFileInput(filename);
            // decodeStream returns null when the data cannot be decoded, so callers get null both
            // in that case and for a missing file.
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (FileNotFoundException e) {
            Log.d("Log Error", Constants.MSG_FILE_NOT_FOUND);
            Common.showErrorToast(mContext, Constants.MSG_FILE_NOT_FOUND);
        } catch (IOException e) {
            Log.d("Log Error", Constants.MSG_IO_ERROR);
            Common.showErrorToast(mContext, Constants.MSG_IO_ERROR);
        }

        return bitmap;
    }
}
