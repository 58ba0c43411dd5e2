package com.galtenor.kxqp.gs.util;

/**
 * File extension to MIME type, for opening a file with another app (MainActivity.openFileWithApp).
 * An extension not listed gets the empty type.
 */
public class itemCount {
    public static final String[][] MIME_TABLE = {
            {".apk", "application/vnd.android.package-archive"},
            {".xapk", "application/vnd.android.package-archive"},
            {".zip", "application/zip"},
            {".txt", "text/plain"},
            {".html", "text/html"},
            {".pdf", "application/pdf"},
            {".jpg", "image/jpeg"},
            {".jpeg", "image/jpeg"},
            {".png", "image/png"},
            {".gif", "image/gif"},
            {".mp3", "audio/mpeg"},
            {".mp4", "video/mp4"},
            {"", "*/*"}
    };
}
