/*
 * Keeps a per-screen broadcast receiver registered from onCreate to onDestroy and reports each
 * resume and pause to Umeng analytics. Subclasses supply getTag, which names the broadcast action,
 * and listGoHome, which runs whenever that broadcast arrives.
 */
package com.android.jokeeveryday.activites;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registReceiver();
	}
	
	private void registReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				listGoHome();
			}
		};
		// The action is "list_gohome_" plus the subclass tag, so a tag of "Pics" listens only for
		// "list_gohome_Pics"; getTag must already return its value during onCreate.
		IntentFilter filter = new IntentFilter("list_gohome_" + getTag());
		this.registerReceiver(receiver, filter);
	}
	
	public abstract void listGoHome();

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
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
	
	public abstract String getTag();
}
