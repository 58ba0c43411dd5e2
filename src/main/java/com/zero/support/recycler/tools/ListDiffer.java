/*
 * Stages a pending list of recycler items and commits it either at once or through a background
 * DiffUtil pass, then notifies listeners. setItems stores the items and bumps version. submit does
 * nothing while version equals committedVersion, so setItems must come first. buildList frames the
 * pending items with prefix, suffix and optional tail, head and placeholder items. getItem and
 * getCurrentCount read only the committed currentList, and listeners get onChanged for immediate
 * commits and onDiffResult for background ones.
 */
package com.zero.support.recycler.tools;

import android.os.AsyncTask;

import androidx.recyclerview.widget.DiffUtil;

import com.zero.support.recycler.RecyclerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListDiffer {
    /**
     * Committed list that readers see; starts as an immutable empty list and is replaced on each
     * commit rather than edited in place.
     */
    List<RecyclerItem> currentList=Collections.emptyList();
    /**
     * Items from the latest setItems, held until the next commit; cleared and refilled so the
     * caller's own list object is not kept.
     */
    List<RecyclerItem> pendingItems=new ArrayList<>();
    List<RecyclerItem> prefixItems=new ArrayList<>();
    List<RecyclerItem> suffixItems=new ArrayList<>();

    private RecyclerItem placeholderItem;
    private RecyclerItem headItem;
    private RecyclerItem tailItem;

    /**
     * The tail is added when the framed list has at least tailThreshold items, the head when it
     * has at most headThreshold; both default to 0.
     */
    private int headThreshold;
    private int tailThreshold;


    /**
     * version counts setItems calls and committedVersion is the version currentList reflects;
     * equal values mean nothing is pending.
     */
    private int committedVersion=0;
    private int version=0;
    /**
     * Copy-on-write lets listeners be added while a dispatch loop is running without a
     * ConcurrentModificationException.
     */
    private final List<DiffListener> listeners=new CopyOnWriteArrayList<>();

    public interface DiffListener{
        void onChanged();
        void onDiffResult(DiffUtil.DiffResult result);
    }


    /**
     * A new listener gets an immediate onChanged so it can read the current state without waiting
     * for the next commit.
     */
    public void addListener(DiffListener listener){
        listeners.add(listener);
        listener.onChanged();
    }

    private void notifyListenersChanged(){
        for(DiffListener listener:listeners){
            listener.onChanged();
        }
    }

    private void dispatchResult(DiffUtil.DiffResult result){
        for(DiffListener listener:listeners){
            listener.onDiffResult(result);
        }
    }

    /**
     * Returns early when nothing is pending; otherwise publishes the diffed list and moves
     * committedVersion to the latest version before listeners see the result.
     */
    private void applyResult(List<RecyclerItem> current, DiffUtil.DiffResult result){
        if(version==committedVersion)return;
        currentList=current;
        committedVersion=version;
        dispatchResult(result);
    }


    public void setItems(List<? extends  RecyclerItem> items){
        pendingItems.clear();
        pendingItems.addAll(items);
        version++;
    }


    /**
     * With immediately true the list is rebuilt on the calling thread and listeners get only
     * onChanged, with no diff. Otherwise a copy of currentList and a freshly built list go to a
     * DiffTask, together with the committed version at this moment, which later decides whether
     * the result still applies.
     */
    public void submit(boolean immediately){
        if(version==committedVersion)return;
        if(immediately){
            currentList=buildList();
            committedVersion=version;
            notifyListenersChanged();
        }
        else{
            new DiffTask(new ArrayList<>(currentList),buildList(),committedVersion).execute(new Void[0]);
        }
    }

    /**
     * When nothing is pending this returns a copy of the committed list. Example: 1 prefix, 3
     * pending and 0 suffix items give 4; with tailThreshold 0 and a tail set, the tail makes 5; a
     * head is then appended only if 5 <= headThreshold.
     */
    public List<RecyclerItem> buildList(){
        if(version==committedVersion){
            return new ArrayList<>(currentList);
        }

        List<RecyclerItem> items=new ArrayList<>(prefixItems.size()+pendingItems.size()+pendingItems.size());
        items.addAll(prefixItems);
        items.addAll(pendingItems);
        items.addAll(suffixItems);

        // Head and tail are both appended after the other items, and the head test counts a tail
        // that was already added.
        if(items.size()>=tailThreshold&&tailItem!=null){
            items.add(tailItem);
        }

        if(items.size()<=headThreshold&&headItem!=null){
            items.add(headItem);
        }

        // The placeholder appears only when prefix, pending, suffix, tail and head together
        // produced nothing.
        if(items.size()==0&&placeholderItem!=null){
            items.add(placeholderItem);
        }

        return items;
    }



    public int getCurrentCount(){
        return currentList.size();
    }

    /**
     * With an empty committed list and a placeholder set, every position returns the placeholder;
     * otherwise a position outside 0..size-1 throws from List.get.
     */
    public RecyclerItem getItem(int position){
        if(currentList.size()==0&&placeholderItem!=null){
            return placeholderItem;
        }

        return currentList.get(position);
    }


    /**
     * Runs DiffUtil on AsyncTask's background thread and applies the result back on the main
     * thread in onPostExecute.
     */
    private class DiffTask extends AsyncTask{
        List<RecyclerItem> oldList;
        List<RecyclerItem> newList;
        /**
         * Committed version when the task was created; compared with the outer committedVersion
         * before the result is applied.
         */
        int version;
        // The version that newList was built from.
        final int targetVersion=ListDiffer.this.version;

        public DiffTask(List<RecyclerItem> oldItems,List<RecyclerItem> newItems,int version){
             oldList=oldItems;
             newList=newItems;
             this.version=version;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected DiffUtil.DiffResult computeDiff(Void... voids){
            // Move detection is on through the true argument, so reordered items are reported as
            // moves rather than as removes plus inserts.
            return DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return oldList.size();
                }

                @Override
                public int getNewListSize() {
                    return newList.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Items count as the same entry whenever their classes match, so DiffUtil
                    // pairs items by type and then uses equals to decide whether to report a
                    // content change.
                    RecyclerItem oldItem=oldList.get(oldItemPosition);
                    RecyclerItem newItem=newList.get(newItemPosition);
                    return oldItem.getClass()==newItem.getClass();
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
                }
            },true);
        }

        /**
         * The result is applied only if no other commit happened since the task started; an
         * immediate submit or an earlier task finishing in between changes committedVersion, and
         * this result is then dropped.
         */
        protected void applyDiff(DiffUtil.DiffResult result){

            if(version==committedVersion){
                applyResult(newList,result);
                // Sets committedVersion to the version that was read when the task was built.
                committedVersion=targetVersion;
            }
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            return computeDiff((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyDiff((DiffUtil.DiffResult) o);
        }
    }





}
