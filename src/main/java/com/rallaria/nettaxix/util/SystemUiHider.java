/*
 * Hides and shows the system bars by setting flag masks on one anchor view, and keeps a visible
 * flag that toggle() reads. Callers build it with getInstance, then call setup() so the listener
 * is attached. After that, hide, show and toggle all go through setVisible, which updates the
 * flag, applies the mask and notifies the optional listener.
 */
package com.rallaria.nettaxix.util;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the system UI (status bar for flag 0x2, navigation bar as well for 0x4) over
 * the anchor view, and tells the listener each time the visibility changes.
 */
public class SystemUiHider {
	public interface OnVisibilityChangeListener {
		void onVisibilityChange(boolean visible);
	}

	View anchorView;
	/**
	 * Low profile is always part of the mask; getInstance ORs in more bits, for example flags 6
	 * (0x2|0x4) gives low profile, fullscreen and hide navigation.
	 */
	int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
	boolean visible = true;
	OnVisibilityChangeListener listener;

	public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
		SystemUiHider hider = new SystemUiHider();
		hider.anchorView = anchorView;
		if ((flags & 0x2) != 0) hider.hideFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		if ((flags & 0x4) != 0) hider.hideFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		return hider;
	}

	/**
	 * Without this call the system bringing its bars back on a touch never resets visible to true,
	 * and the next toggle() would hide again instead of showing.
	 */
	public void setup() {
		anchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int vis) {
				// the system shows its bars again on a touch
				if (!visible && (vis & hideFlags) == 0) show();
			}
		});
	}

	public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
		this.listener = listener;
	}

	public void hide() {
		setVisible(false, hideFlags);
	}

	public void show() {
		setVisible(true, View.SYSTEM_UI_FLAG_VISIBLE);
	}

	public void toggle() {
		if (visible) hide();
		else show();
	}

	/**
	 * visible is assigned before the listener runs, so a listener that calls toggle() or reads the
	 * state sees the new value.
	 */
	void setVisible(boolean vis, int uiFlags) {
		visible = vis;
		anchorView.setSystemUiVisibility(uiFlags);
		if (listener != null) listener.onVisibilityChange(vis);
	}
}
