/*
 * Picks one fragment in onCreate from the category name at the given index and places it in
 * frag_container; the same index is passed on to that fragment.
 */
package com.garvinix.fishertv.fragactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.frag.LocalTVProgramSelectFrag;
import com.garvinix.fishertv.frag.TVProgramFrag;
import com.garvinix.fishertv.helper.KeyManager;
import com.garvinix.fishertv.helper.MyApplication;

/**
 * Shows the channel list of the category that the live grid picked: the int extra "index" is a
 * position in KeyManager.tv_types. Local channels get the province picker, every other category
 * the searchable list.
 */
public class TVProgramFragActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tvprogramfragactivity);
		// A missing extra gives 0, the first category; an index beyond tv_types throws
		// ArrayIndexOutOfBoundsException.
		int index = getIntent().getIntExtra("index", 0);
		Fragment frag;
		// The check compares the category's display text, so renaming 地方频道 in tv_types changes
		// which fragment opens.
		if (KeyManager.tv_types[index].equals("地方频道"))
			frag = new LocalTVProgramSelectFrag(index, "");
		else
			frag = new TVProgramFrag(index, "", false);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frag_container, frag).commit();
		MyApplication.getInstance().addActivity(this);
	}
}
