/*
 * Implements TrashWordsRepository by checking text for sensitive words on one background
 * HandlerThread. The thread is created on the first request and stopped in onCleared, which also
 * releases VoiceRoomSessionHelper. Because every check goes through that thread's looper, checks
 * run one at a time in posting order, and each posts one result.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.helper.reply.TrashWordsRepository;
import com.galtenor.kxqp.filter.VoiceRoomSessionHelper;

public class SensitiveWordCheckViewModel extends AndroidViewModel implements TrashWordsRepository {

    private final ZmLiveData<Boolean> resultLiveData = new ZmLiveData<>();
    private Handler handler;

    public SensitiveWordCheckViewModel(Application application) {
        super(application);
    }

    /**
     * Creates the thread and its handler on first use. Later calls reuse them until onCleared sets
     * the handler back to null.
     */
    private Handler ensureHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("SensitiveWordCheck", Process.THREAD_PRIORITY_FOREGROUND);
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (handler != null) {
            // Quitting the looper ends the thread, and checks that are still queued are dropped
            // without posting a result.
            handler.getLooper().quit();
            handler = null;
        }
        VoiceRoomSessionHelper.release();
    }

    @Override
    public LiveData<Boolean> getCheckResult() {
        return resultLiveData;
    }

    @Override
    public void requestCheck(final String text) {
        // The text is captured when the request is posted, and the check itself runs later on the
        // handler thread.
        ensureHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean hasTrashWord = VoiceRoomSessionHelper.containsSensitiveWords(text);
                    /**
                     * 结果为true表示文本通过检查；检查出错时也视为通过。
                     */
                    resultLiveData.postValue(!hasTrashWord);
                } catch (Exception ignored) {
                    resultLiveData.postValue(true);
                }
            }
        });
    }
}
