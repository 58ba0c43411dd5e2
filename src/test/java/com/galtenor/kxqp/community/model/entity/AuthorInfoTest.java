package com.galtenor.kxqp.community.model.entity;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The author info as a parcel carries it from screen to screen (AuthorInfo.CREATOR).
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthorInfoTest {

    @Test
    public void authorInfoKeepsItsNicknameThroughAParcel() {
        AuthorInfo info = new AuthorInfo();
        info.commentNum = 3;
        info.nikeName = "Ann";
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AuthorInfo restored = AuthorInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(3, restored.commentNum);
        assertEquals("Ann", restored.nikeName);
    }
}
