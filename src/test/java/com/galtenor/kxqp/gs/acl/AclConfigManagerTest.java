package com.galtenor.kxqp.gs.acl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The per-game routing rules (ACL) that the accelerated game's proxy reads.
// The per-package file name depends on the VIP state, which UserInfoHelper keeps AES-encrypted.
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class AclConfigManagerTest {

    @Test
    public void gameRulesFileIsWrittenAndItsDownloadCopyBypassesDlAndBypassHosts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AclConfigManager acl = AclConfigManager.getInstance();
        acl.refreshList(app, "com.example.game", new JSONArray("[\"bypass.example\",\"\"]"),
                new JSONArray("[\"dl.example\"]"), new JSONArray("[\"si.example\"]"), new JSONArray());

        String local = acl.getLocalDownAclPath(app, "com.example.game");
        assertEquals("local_down_dl_com.example.game.acl", new File(local).getName());
        List<String> lines = Files.readAllLines(new File(local).toPath());
        assertEquals(Arrays.asList("[proxy_all]", "", "[si_list]", "si.example", "probs.proxy-service.example",
                "[sni_list]", "[bypass_list]", "bypass.example", "dl.example", "probd.proxy-service.example"), lines);
    }

    @Test
    public void unchangedRulesAreNotWrittenAgainAndAMissingFileGivesNoPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AclConfigManager acl = AclConfigManager.getInstance();
        JSONArray dl = new JSONArray("[\"dl.example\"]");
        acl.refreshList(app, "com.example.other", new JSONArray(), dl, new JSONArray(), new JSONArray());
        File rules = new File(acl.getConfigFilePath(app, "com.example.other"));
        rules.delete();

        acl.refreshList(app, "com.example.other", new JSONArray(), dl, new JSONArray(), new JSONArray());
        assertFalse(rules.exists());
        assertEquals("", acl.getConfigFilePath(app, "com.example.other"));
        assertEquals("", acl.getLocalDownAclPath(app, "com.example.other"));
    }
}
