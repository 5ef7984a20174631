package com.ui.quanmeiapp.mine;

import com.ui.quanmeiapp.R;

/**
 * Signature editor: WriteName on its own layout; an empty signature is allowed.
 */
public class WriteSign extends WriteName {

	@Override
	protected int layout() {
		return R.layout.write_sign;
	}

	@Override
	protected boolean allowEmpty() {
		return true;
	}
}
