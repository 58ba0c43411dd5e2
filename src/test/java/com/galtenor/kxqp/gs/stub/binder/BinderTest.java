package com.galtenor.kxqp.gs.stub.binder;

import static org.junit.Assert.assertEquals;

import android.os.IBinder;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class BinderTest {

    public interface GameService {
        int addScore(int score, int bonus);

        String rename(String packageName);

        List<String> listGames(String prefix);
    }

    static class LocalGameService implements GameService {
        @Override
        public int addScore(int score, int bonus) {
            return score + bonus;
        }

        @Override
        public String rename(String packageName) {
            return packageName + ".clone";
        }

        @Override
        public List<String> listGames(String prefix) {
            return Arrays.asList(prefix + ".a", prefix + ".b");
        }
    }

    public interface LevelService {
        short nextLevel(short level);
    }

    static class LocalLevelService implements LevelService {
        @Override
        public short nextLevel(short level) {
            return (short) (level + 1);
        }
    }

    @Test
    public void interfaceCallsCrossTheBinderAndComeBack() {
        IBinder binder = Binder.asBinder(new LocalGameService(), GameService.class);
        GameService remote = Binder.asInterface(binder, GameService.class);
        assertEquals(12, remote.addScore(10, 2));
        assertEquals("com.example.game.clone", remote.rename("com.example.game"));
        assertEquals(Arrays.asList("com.x.a", "com.x.b"), remote.listGames("com.x"));
        assertEquals(binder, Binder.queryLocalIBinder(remote));
    }

    @Test
    public void shortValuesCrossTheBinderBothWays() {
        IBinder binder = Binder.asBinder(new LocalLevelService(), LevelService.class);
        LevelService remote = Binder.asInterface(binder, LevelService.class);
        assertEquals(4, remote.nextLevel((short) 3));
    }
}
