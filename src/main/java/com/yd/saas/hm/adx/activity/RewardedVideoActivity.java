package com.yd.saas.hm.adx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;

import com.yd.saas.hm.adx.provider.IRewardedVideoDelegate;
import com.yd.saas.hm.adx.util.LogUtils;

/**
 * 激励视频壳层 Activity：按 Intent 中的 reward_delegate_key 取出代理，转发生命周期，渲染全部交给代理
 */
public class RewardedVideoActivity extends Activity {

    private static final String TAG = "RewardedVideoActivity";
    public static final String EXTRA_DELEGATE_KEY = "reward_delegate_key";

    private static final SparseArray<IRewardedVideoDelegate> delegates = new SparseArray<>();

    private IRewardedVideoDelegate delegate;

    public static void registerDelegate(int key, IRewardedVideoDelegate delegate) {
        synchronized (delegates) {
            delegates.put(key, delegate);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int key = getIntent() == null ? -1 : getIntent().getIntExtra(EXTRA_DELEGATE_KEY, -1);
        // 代理只取一次，取出即移除
        synchronized (delegates) {
            delegate = delegates.get(key);
            delegates.remove(key);
        }
        if (delegate == null) {
            LogUtils.e(TAG, "no delegate for key " + key);
            finish();
            return;
        }
        delegate.attach(this);
        delegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (delegate != null) delegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (delegate != null) delegate.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (delegate != null) delegate.onStop();
    }

    @Override
    public void onBackPressed() {
        if (delegate != null) {
            delegate.onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (delegate != null) {
            delegate.onDestroy();
            delegate = null;
        }
        super.onDestroy();
    }
}
