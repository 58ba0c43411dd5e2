/*
 * Shows a lottery result's prizes as a series of PrizesDialog windows. The constructor splits the
 * result into groups once, and start() runs showNext, which shows the group at currentIndex and
 * moves the index on. Later groups are reached only through the callback given to a dialog that
 * shows a single rare prize.
 */
package com.galtenor.kxqp.community.helper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galtenor.kxqp.community.model.entity.LotteryResult;
import com.galtenor.kxqp.community.model.entity.PrizeInfo;
import com.galtenor.kxqp.community.widgets.dialog.PrizesDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 有序显示中奖提示框
 */
public class PrizeDialogQueue {

    // ----------数据区----------
    private final FragmentManager fragmentManager;
    /**
     * May be null, in which case prizeGroups stays null and start() shows nothing.
     */
    private final LotteryResult lotteryResult;
    // 分组后的中奖信息：累积、继承的每个奖品各占一组，精英奖品合并乱序为一组
    private List<List<PrizeInfo>> prizeGroups;
    // 下一个要显示的分组索引
    private int currentIndex;
    // ----------类中引用区----------
    private PrizesDialog prizesDialog;
    /**
     * Shows one group per run. It can be run again by a dialog's callback, so it keeps its
     * position in currentIndex rather than in a local variable.
     */
    private final Runnable showNext = new Runnable() {
        @Override
        public void run() {
            if (prizeGroups == null || prizeGroups.isEmpty() || currentIndex >= prizeGroups.size()) {
                // 没有需要显示的奖品了
                return;
            }
            List<PrizeInfo> group = prizeGroups.get(currentIndex);
            // The index moves on before the dialog is built, so the check below sees what remains:
            // with 3 groups, showing index 2 leaves currentIndex at 3, so no callback is passed.
            currentIndex++;
            if (group == null || group.isEmpty()) {
                // 空组跳过
                showNext.run();
                return;
            }
            // 单个稀有奖品时传入回调，以便关闭后继续显示下一组
            prizesDialog = group.size() == 1 && PrizeInfo.isRare(group.get(0).level)
                    ? PrizesDialog.createWithCallback(group, currentIndex < prizeGroups.size() ? showNext : null)
                    : PrizesDialog.create(group);
            // Only a single rare prize gets showNext as its callback, and only when another group
            // remains; any other group goes to create() with no callback.
            prizesDialog.showDialog(fragmentManager);
        }
    };

    public PrizeDialogQueue(FragmentActivity activity, LotteryResult lotteryResult) {
        this.fragmentManager = activity.getSupportFragmentManager();
        this.lotteryResult = lotteryResult;
        buildPrizeGroups();
    }

    /**
     * 分组有序奖品信息，精英奖品与已有奖品合并乱序为一组
     */
    private void buildPrizeGroups() {
        // The order of adds below is the display order: every collection prize, then every inherit
        // prize, then the excellent group.
        if (lotteryResult == null) {
            return;
        }
        prizeGroups = new ArrayList<>();
        addPrizeGroups(lotteryResult.collection);
        addPrizeGroups(lotteryResult.inherit);
        List<PrizeInfo> excellent = lotteryResult.excellent;
        if (excellent != null && !excellent.isEmpty()) {
            // With no other groups, the result's own excellent list is added as is.
            if (prizeGroups.isEmpty()) {
                prizeGroups.add(excellent);
            } else {
                // For example, collection [A], inherit [B] and excellent [C, D] give [[A], [B],
                // shuffle of C, D, A, B], so A and B appear a second time in the last group.
                List<PrizeInfo> shuffled = new ArrayList<>(excellent);
                for (List<PrizeInfo> group : prizeGroups) {
                    shuffled.addAll(group);
                }
                Collections.shuffle(shuffled);
                prizeGroups.add(shuffled);
            }
        }
    }

    /**
     * 单独展示累积、继承
     */
    private void addPrizeGroups(List<PrizeInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (PrizeInfo info : list) {
            // Null entries are dropped, so each group built here holds exactly one prize.
            if (info != null) {
                // 每个奖品单独一组
                List<PrizeInfo> group = new ArrayList<>(1);
                group.add(info);
                prizeGroups.add(group);
            }
        }
    }

    /**
     * Call after construction; with no groups it returns at once.
     */
    public void start() {
        showNext.run();
    }

}
