package com.galtenor.kxqp.gs.gamelanguage;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The copy step of a game's language change: each file entry of the language pack is put in place, and the change
// succeeds only when every entry does.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class CopyLanguageFileInterceptorTest {

    private static LanguageParseInfo.SingleLanguageFileInfo entry(String targetPathType, String fileName) {
        LanguageParseInfo.SingleLanguageFileInfo info = new LanguageParseInfo.SingleLanguageFileInfo();
        info.targetPathType = targetPathType;
        info.md5 = "0123456789abcdef0123456789abcdef";
        info.targetPath = fileName;
        info.fileName = fileName;
        return info;
    }

    // Restoring the original language: the engine's entries (vm file, vm directory) only drop their redirect.
    @Test
    public void restoringTheOriginalLanguageWithEngineEntriesSucceeds() {
        Application app = RuntimeEnvironment.getApplication();
        LanguageParseInfo original = new LanguageParseInfo();
        original.pkg = "com.example.game";
        original.type = "original";
        original.files = Arrays.asList(entry("path_type_data_vm", "lang.xml"), entry("path_type_dir_vm", "lang"));
        CopyLanguageFileInterceptor copy = new CopyLanguageFileInterceptor();
        assertEquals(1, copy.checkCopyResults(copy.copyLanguageFiles("com.example.game", app, original,
                original.files, app.getCacheDir() + "/unzip/")));
    }
}
