package com.free.music.download.mp3.song;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base fragment that runs its setup once for each view it creates and reports when it becomes
 * visible.
 */
public abstract class BaseFragment extends Fragment {
	protected BaseActivity activity;
	private boolean viewCreated;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isEventBusEnabled()) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Visibility before the view exists is ignored; onViewCreated catches that case itself.
		if (viewCreated && getUserVisibleHint()) {
			onVisibleToUser();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// onDestroyView resets the flag, so a view recreated later on the same instance is set up
		// again.
		if (!viewCreated) {
			initView(view, savedInstanceState);
			initData();
			if (getUserVisibleHint()) {
				onVisibleToUser();
			}
			onViewReady();
			// Set last, so setUserVisibleHint during setup cannot fire onVisibleToUser a second
			// time.
			viewCreated = true;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewCreated = false;
	}

	@LayoutRes
	protected abstract int getLayoutId();

	protected abstract void initView(View root, Bundle savedInstanceState);

	protected abstract void initData();

	protected void onViewReady() {
	}

	protected boolean isEventBusEnabled() {
		return false;
	}

	protected void onVisibleToUser() {
	}

	@Override
	public void onDestroy() {
		// Must mirror the registration in onCreate, or the bus keeps a reference to a destroyed
		// fragment.
		if (isEventBusEnabled()) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * Sticky main-thread subscriber; does nothing by default.
	 * @param event - the received event
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEvent(RefreshEvent event) {
	}
}
