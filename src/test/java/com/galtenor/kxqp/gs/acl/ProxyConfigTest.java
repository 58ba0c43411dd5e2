package com.galtenor.kxqp.gs.acl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.LoginAreaBean;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The proxy configuration a chosen region is looked up in (ReginBean.toLoginAreaBean reads the VIP state from the app).
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ProxyConfigTest {
    private static final String NODE = "{\"ip\":\"%s\",\"port\":\"443\",\"key\":\"k\"%s}";

    private static List<CityBean> cities(String... ids) {
        CityBean[] beans = new CityBean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            beans[i] = new CityBean();
            beans[i].setId(ids[i]);
        }
        return Arrays.asList(beans);
    }

    @Test
    public void regionUsesItsOwnLoginNodeAndFallsBackToThePublicOneWhenItsNodeIsIncomplete() {
        String config = "{\"loadTarget\":{\"hk\":[" + String.format(NODE, "hk.node.example", ",\"up\":\"p\"") + "],\"jp\":[]},"
                + "\"ployTarget\":{\"hk\":[],\"jp\":[]},\"status\":{\"hk\":1,\"jp\":1},"
                + "\"gpAclNodes\":{\"hk\":{\"gpLoginNode\":" + String.format(NODE, "hk.login.example", ",\"up\":\"p\"") + "},"
                + "\"jp\":{\"gpLoginNode\":" + String.format(NODE, "jp.login.example", "") + "}},"
                + "\"publicGpAclNode\":{\"gpLoginNodePub\":" + String.format(NODE, "pub.login.example", ",\"up\":\"p\"") + "}}";
        ProxyConfig proxyConfig = ProxyConfig.getInstance().apply(cities("hk", "jp"), config);

        assertEquals("hk.node.example", proxyConfig.getLoadTargets().get("hk").get(0).ip);
        LoginAreaBean hk = proxyConfig.getLoginArea("hk");
        assertEquals("hk.login.example", hk.getDownloadPort().ip);
        assertEquals("pub.login.example", proxyConfig.getLoginArea("jp").getDownloadPort().ip);
        assertTrue(proxyConfig.isPublicLoginNode(proxyConfig.getLoginArea("jp")));
    }

    @Test
    public void configWithoutCityStatusesIsNotAdopted() {
        ProxyConfig proxyConfig = ProxyConfig.getInstance();
        proxyConfig.apply(cities("hk"), "{\"loadTarget\":{\"hk\":[]},\"ployTarget\":{\"hk\":[]},\"status\":{\"hk\":1}}");
        Object before = proxyConfig.getLoadTargets().get("hk");

        assertSame(proxyConfig, proxyConfig.apply(cities("hk", "us"), "{\"loadTarget\":{\"us\":[]},\"ployTarget\":{\"us\":[]}}"));
        assertEquals(before, proxyConfig.getLoadTargets().get("hk"));
        assertEquals(1, proxyConfig.getLoadTargets().size());
    }
}
