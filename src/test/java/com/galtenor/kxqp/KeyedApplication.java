package com.galtenor.kxqp;

import com.galtenor.kxqp.gs.util.AesUtil;

import java.lang.reflect.Field;

// The manifest's application with a key of the tests' own for gs/util/AesUtil, whose key the code hides (an empty
// string, which every encryption refuses). The tests that go past the launcher run under it; the app itself is unchanged.
public class KeyedApplication extends KXQPApplication {
    static {
        try {
            Field key = AesUtil.class.getDeclaredField("key");
            key.setAccessible(true);
            key.set(null, "tests-own-key-16");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
