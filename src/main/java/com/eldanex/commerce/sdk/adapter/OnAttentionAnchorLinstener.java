package com.eldanex.commerce.sdk.adapter;

/**
 * Callbacks of the follow/fans list rows.
 */
public interface OnAttentionAnchorLinstener {
	/** The follow button of the row of uid was toggled to isOpen. */
	void checkedAnchor(boolean isOpen, long uid);

	void itemClick();
}
