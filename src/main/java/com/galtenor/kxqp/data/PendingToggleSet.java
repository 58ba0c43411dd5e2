/*
 * Pairs pending add and remove marks by name, so opposite events cancel out. A mark on one side
 * either consumes a waiting mark on the other side or records itself. One lock guards both maps,
 * so each check-and-update is atomic across threads. The maps act as sets, with each key equal to
 * its value.
 */
package com.galtenor.kxqp.data;

import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录包名的待处理添加/移除标记，对同一包名，一方的标记会抵消另一方尚未处理的标记。
 * */
public class PendingToggleSet {
    private final Object lock = new Object();
    private Map<String, String> pendingAdds;
    private Map<String, String> pendingRemoves;

    private PendingToggleSet() {
        pendingAdds = new HashMap<>();
        pendingRemoves = new HashMap<>();
    }

    private static class SingletonHolder {
        static PendingToggleSet INSTANCE = new PendingToggleSet();
    }

    /**
     * 懒加载获取单例
     */
    public static PendingToggleSet getInstance() {
        return PendingToggleSet.SingletonHolder.INSTANCE;
    }

    /**
     * 尝试将包名标记成已安装，表示即将处理已安装。
     * 如果包名正在处理卸载中，那么该调用将移除卸载中的标记，本次对已安装的标记也不会成功。
     * @return 如果对包名进行了卸载中的移除操作，则返回true，否则为false
     */
    public boolean markAdded(String name) {
        if (StringUtils.isEmpty(name)) {
            // Null or empty names are rejected and change nothing.
            return false;
        }
        boolean result = false;
        synchronized (lock) {
            // For example, markRemoved("a") then markAdded("a") returns true and leaves "a" in
            // neither map. Repeated marks on the same side collapse into one entry, so a single
            // opposite mark cancels them all.
            if (pendingRemoves.containsKey(name)) {
                result = true;
                pendingRemoves.remove(name);
            } else {
                pendingAdds.put(name, name);
            }
        }
        return result;
    }

    /**
     * 尝试将包名标记成已移除，表示即将处理已移除。
     * 如果包名正在处理已安装中，那么该调用将移除已安装中的标记，本次对已移除的标记也不会成功。
     * @return 如果对包名进行了已安装中的移除操作，则返回true，否则为false
     */
    public boolean markRemoved(String name) {
        if (StringUtils.isEmpty(name)) {
            return false;
        }
        boolean result = false;
        synchronized (lock) {
            // This mirrors markAdded with the two maps swapped.
            if (pendingAdds.containsKey(name)) {
                result = true;
                pendingAdds.remove(name);
            } else {
                pendingRemoves.put(name, name);
            }
        }
        return result;
    }
}
