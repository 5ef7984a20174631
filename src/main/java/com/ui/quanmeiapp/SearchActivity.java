package com.ui.quanmeiapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ui.quanmeiapp.frienditem.AddFriendMain;
import com.ui.quanmeiapp.search.SearchPage;
import com.umeng.analytics.MobclickAgent;

/**
 * GroupActivity page 1 (discover): one entry for each screen of this area, opened on its own
 * so that ArtistsItemActivity and ArtistsMapActivity can switch to each other.
 */
public class SearchActivity extends Activity implements View.OnClickListener {

	private static final int[] ENTRIES = { R.id.et, R.id.tg_bt, R.id.yr_bt, R.id.pbl, R.id.jg_bt, R.id.hy_bt };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_main);
		for (int id : ENTRIES) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.et:// 搜索
			target = SearchPage.class;
			break;
		case R.id.tg_bt:// 通告、艺人、机构
			target = FirstActivity.class;
			break;
		case R.id.yr_bt:// 热门艺人
			target = ArtistsItemActivity.class;
			break;
		case R.id.pbl:// 艺人瀑布流
			target = ArtistsMapActivity.class;
			break;
		case R.id.jg_bt:// 机构
			target = InstitutionsActivity.class;
			break;
		case R.id.hy_bt:// 找人
			target = AddFriendMain.class;
			break;
		}
		if (target != null) {
			startActivity(new Intent(this, target));
		}
	}
}
