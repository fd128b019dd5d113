/*
 * Stores small string values in the app's private files, one file per key, and serves as the
 * game's persistence for counters and flags such as money, seeds and difficulty.
 */
package com.syveLix.potatoesOnD1;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class Folder {
    public static void save(String name, String string, Context context){
        try {
            // MODE_PRIVATE replaces any existing content of the file.
            FileOutputStream fos = context.openFileOutput(name, Context.MODE_PRIVATE);
            fos.write(string.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Concatenates all lines without their line breaks. A missing file yields an empty string, so
     * callers that parse numbers must catch NumberFormatException.
     */
    public static String read(String name, Context context){
        StringBuilder buf = new StringBuilder();
        try {
            FileInputStream fis = context.openFileInput(name);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                buf.append(line);
            }
            bufferedReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }

    public static void delete(String name, Context context){
        context.deleteFile(name);
    }

    /**
     * Deletes before saving, so if the save fails no file is left and later reads return an empty
     * string.
     */
    public static void override(String name, String string, Context context) {
        delete(name, context);
        save(name, string, context);
    }
}
