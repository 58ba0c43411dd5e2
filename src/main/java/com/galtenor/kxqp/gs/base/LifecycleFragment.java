/*
 * Fragment base that passes each lifecycle step to registered FragmentLifecycleCallback objects,
 * so helpers can follow lifecycle events without subclassing. Each override runs the framework
 * method and then notifies callbacks in registration order; onResume, onPause, onHiddenChanged and
 * setUserVisibleHint report to Tracker before that. onCreateView also fills mPageDes from the
 * arguments and makes sure a live CompositeDisposable exists, which onDestroyView disposes.
 * onVisible and onInvisible are not framework callbacks and only forward when something calls
 * them.
 */
package com.galtenor.kxqp.gs.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LifecycleFragment extends Fragment {
    /**
     * Methods mirror the fragment lifecycle with a "2" suffix. The View returned by onCreateView2
     * is ignored; onCreateView keeps the framework's view.
     */
    public interface FragmentLifecycleCallback {
        void onAttach2(Context context);

        void onCreate2(@Nullable Bundle savedInstanceState);

        void onViewCreated2(@NonNull View view, @Nullable Bundle savedInstanceState);

        void onStart2();

        void onResume2();

        void onPause2();

        void onStop2();

        void onDestroyView2();

        void onDestroy2();

        void onDetach2();

        void onVisible2();

        void onInvisible2();

        View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    }

    /**
     * Kept in registration order without duplicates; every notification loop walks it in that
     * order.
     */
    private List<FragmentLifecycleCallback> mFragmentLifecycleCallbacksList = new ArrayList<>();
    /**
     * Live from onCreateView, or from an earlier addDisposable call, until onDestroyView disposes
     * it.
     */
    protected CompositeDisposable mCompositeDisposable;

    /**
     * Filled from the fragment arguments in onCreateView; unchanged when there are no arguments.
     */
    protected PageDes mPageDes = new PageDes();
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        for (FragmentLifecycleCallback lifecycleCallback : mFragmentLifecycleCallbacksList) {
            lifecycleCallback.onAttach2(context);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (FragmentLifecycleCallback lifecycleCallback : mFragmentLifecycleCallbacksList) {
            lifecycleCallback.onCreate2(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        // Tracker sees the resume before the framework and the callbacks do.
        Tracker.onResume(this);
        super.onResume();
        for (FragmentLifecycleCallback lifecycleCallback : mFragmentLifecycleCallbacksList) {
            lifecycleCallback.onResume2();
        }
    }

    @Override
    public void onPause() {
        // Tracker is told of the pause before the framework and the callbacks.
        Tracker.onPause(this);
        super.onPause();
        for (FragmentLifecycleCallback lifecycleCallback : mFragmentLifecycleCallbacksList) {
            lifecycleCallback.onPause2();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        for (FragmentLifecycleCallback lifecycleCallback : mFragmentLifecycleCallbacksList) {
            lifecycleCallback.onStart2();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (FragmentLifecycleCallback lifecycleCallback : mFragmentLifecycleCallbacksList) {
            lifecycleCallback.onStop2();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (FragmentLifecycleCallback lifecycleCallback : mFragmentLifecycleCallbacksList) {
            lifecycleCallback.onDestroy2();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (FragmentLifecycleCallback lifecycleCallback : mFragmentLifecycleCallbacksList) {
            lifecycleCallback.onViewCreated2(view, savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (FragmentLifecycleCallback lifecycleCallback : mFragmentLifecycleCallbacksList) {
            lifecycleCallback.onDestroyView2();
        }
        // Disposed after the onDestroyView2 callbacks, so they can still use subscriptions during
        // that call.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default inflates the layout id passed to its constructor, if there is one,
        // and otherwise returns null.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Read before the callbacks run, so onCreateView2 already sees the page description.
        initCurrentPageDes();
        for (FragmentLifecycleCallback lifecycleCallback : mFragmentLifecycleCallbacksList) {
            lifecycleCallback.onCreateView2(inflater, container, savedInstanceState);
        }
        // Created after the callbacks unless one was already created by addDisposable and is
        // still live.
        if (mCompositeDisposable == null || mCompositeDisposable.isDisposed()) {
            mCompositeDisposable = new CompositeDisposable();
        }
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        for (FragmentLifecycleCallback lifecycleCallback : mFragmentLifecycleCallbacksList) {
            lifecycleCallback.onDetach2();
        }
    }

    /**
     * Not called by the framework; forwards only when a subclass or host invokes it.
     */
    public void onVisible() {
        for (FragmentLifecycleCallback lifecycleCallback : mFragmentLifecycleCallbacksList) {
            lifecycleCallback.onVisible2();
        }
    }

    /**
     * Not called by the framework; forwards only when a subclass or host invokes it.
     */
    public void onInvisible() {
        for (FragmentLifecycleCallback lifecycleCallback : mFragmentLifecycleCallbacksList) {
            lifecycleCallback.onInvisible2();
        }
    }

    public final synchronized void registerLifecycleCallback(FragmentLifecycleCallback fragmentLifecycleCallback) {
        // Registering the same callback twice, as judged by equals, keeps a single entry.
        if (!mFragmentLifecycleCallbacksList.contains(fragmentLifecycleCallback)) {
            mFragmentLifecycleCallbacksList.add(fragmentLifecycleCallback);
        }
    }

    public final synchronized void unregisterLifecycleCallback(FragmentLifecycleCallback fragmentLifecycleCallback) {
        mFragmentLifecycleCallbacksList.remove(fragmentLifecycleCallback);
    }

    public final synchronized void unregisterAllLifecycleCallbacks(FragmentLifecycleCallback fragmentLifecycleCallback) {
        // Removes every registered callback.
        mFragmentLifecycleCallbacksList.clear();
    }

    /**
     * Before the first onCreateView this creates the container. After onDestroyView the container is
     * disposed, so an added disposable is disposed at once.
     */
    public void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * 从参数中读取当前页面描述
     */
    private void initCurrentPageDes() {
        // Key "key_current_page_first_des" maps to firstPage and "key_current_page_second_des" to
        // secondArea; a missing key stores null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String categoryId = bundle.getString("key_current_page_first_des");
            String categoryName = bundle.getString("key_current_page_second_des");
            mPageDes.firstPage = categoryId;
            mPageDes.secondArea = categoryName;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Tracker records the hidden change before the framework handles it.
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Tracker records the visibility hint before the framework stores it.
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
