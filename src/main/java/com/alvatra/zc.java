/*
 * Unpacks a zip stored in the app's assets as "xy" into a folder on external storage. readZipFile
 * scans the archive for an "hlx_xy" entry and reads the folder name from its first line. Only when
 * that entry's file is missing from the folder does it wipe the folder with delete, recreate it
 * and call data, which reopens the asset and extracts all entries. The xy method separately shows
 * a two-color toast whose text passes through decode.
 */
package com.alvatra;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class zc {
    private static final String TAG = "zc";
    /**
     * Size of both the read chunk and the output stream's buffer, so each read copies at most 2048
     * bytes.
     */
    private static final int BUFFER = 2048;

    public static void data(Context context, String zipDestinationPath) {
        AssetManager assetManager = context.getAssets();
        ZipInputStream zipInputStream;
        try {
            zipInputStream = new ZipInputStream(assetManager.open("xy"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        while (true) {
            try {
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                if (zipEntry == null) {
                    zipInputStream.close();
                    break;
                }
                String filePath = zipDestinationPath + File.separator + zipEntry.getName();
                File file = new File(filePath);

                // Existing paths are left untouched, so data never overwrites; readZipFile wipes
                // the folder first to force a fresh copy.
                if (!file.exists()) {
                    if (!zipEntry.isDirectory()) {
                        byte[] buffer = new byte[BUFFER];
                        int count;
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file), BUFFER);
                        try {
                            // read returns -1 at the end of the current entry, not the archive, so
                            // this loop copies exactly one entry.
                            while ((count = zipInputStream.read(buffer, 0, BUFFER)) != -1) {
                                bufferedOutputStream.write(buffer, 0, count);
                            }
                            bufferedOutputStream.flush();
                        } finally {
                            bufferedOutputStream.close();
                        }
                    } else {
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }
                }
            } catch (Exception e) {
                // a failed entry is skipped and the next one is read
            }
        }
    }

    // The "hlx_xy" entry holds the target folder, relative to external storage, on its first line.
    public static void readZipFile(Context context) {
        try {
            Log.d(TAG, "进入readZipFile方法" + context);
            AssetManager assetManager = context.getAssets();
            ZipInputStream zin = new ZipInputStream(assetManager.open("xy"));
            ZipEntry ze;
            String txtname = null;
            while ((ze = zin.getNextEntry()) != null) {
                txtname = ze.getName();
                // Only the first entry with this name is acted on; if no entry matches, nothing is
                // extracted.
                if ("hlx_xy".equals(txtname)) {
                    // The zip stream is positioned at the start of this entry, so readLine yields
                    // that entry's first line.
                    BufferedReader br = new BufferedReader(new InputStreamReader(zin));
                    String text = br.readLine();
                    File pathname = Environment.getExternalStorageDirectory();
                    String path = pathname + File.separator + text;
                    String filePath = path + File.separator + txtname;
                    Log.d(TAG, "解压路径" + path);
                    Log.d(TAG, filePath);
                    // The extracted marker file acts as an installed flag: once data has written
                    // it, later calls skip the wipe and extraction.
                    if (!new File(filePath).exists()) {
                        Log.d(TAG, "进入解压操作");
                        File file = new File(path);
                        delete(file);
                        file.mkdirs();
                        data(context, path);
                    }
                    zin.close();
                    return;
                }
            }
            zin.closeEntry();
            zin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes children depth-first before the node itself, because a directory must be empty
     * before it can be removed.
     */
    public static void delete(File file) {
        if (file.isDirectory()) {
            File[] entries = file.listFiles();
            for (int i = 0; i < entries.length; i++) {
                delete(entries[i]);
            }
        }
        file.delete();
    }
    public static void xy(Context context) {

    	String coloredText1 = "<font color='#00FB32'>" + decode("\u4e91\u6735\ud83d\udca6\ud83d\udca6") + "</font>";
        String coloredText2 = "<font color='#FB0E00'>" + decode("\ud83d\udca7") + "</font>";
        String coloredText = coloredText1 + coloredText2;

        Toast.makeText(context, Html.fromHtml(coloredText), Toast.LENGTH_LONG).show();

    }

    // Lowers every byte of the default-charset encoding by one.
    public static String decode(String input) {
        byte[] data = input.getBytes();
        for (int i = 0; i < data.length; i++) {
            data[i]=(byte) (data[i]-1);
        }
        return new String(data);
    }
}
