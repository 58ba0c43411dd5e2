package com.galtenor.kxqp.gs.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A game's type as GameTypeHelper stores and reads it: Integer fields go through IntegerTypeAdapter, which gives the
// default for a value that is no integer and reads on.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class IntegerTypeAdapterTest {

    @Test
    public void aNullOrDecimalFieldGivesTheDefaultAndTheFieldsAfterItAreRead() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Integer.class, new IntegerTypeAdapter(null)).create();
        GameType type = gson.fromJson("{\"main\":null,\"crack\":1.5,\"ext\":128,\"online\":1}", GameType.class);
        assertNull(type.getMain());
        assertNull(type.getCrack());
        assertEquals(Integer.valueOf(128), type.getExt());
        assertEquals(Integer.valueOf(1), type.getOnline());
    }
}
