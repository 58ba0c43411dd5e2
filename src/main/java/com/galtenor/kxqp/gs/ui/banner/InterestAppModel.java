package com.galtenor.kxqp.gs.ui.banner;

import android.os.Parcel;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The interest games and apps handed to InterestAppActivity as a Serializable extra. The app
 * entries are Parcelable only, so the lists are written through a Parcel.
 */
public class InterestAppModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public transient List<GaltenorAppInfo> games = new ArrayList<>();
    public transient List<GaltenorAppInfo> apps = new ArrayList<>();

    public boolean isEmpty() {
        return (games == null || games.isEmpty()) && (apps == null || apps.isEmpty());
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeTypedList(games);
            parcel.writeTypedList(apps);
            out.writeObject(parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] bytes = (byte[]) in.readObject();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            games = parcel.createTypedArrayList(GaltenorAppInfo.CREATOR);
            apps = parcel.createTypedArrayList(GaltenorAppInfo.CREATOR);
        } finally {
            parcel.recycle();
        }
    }
}
