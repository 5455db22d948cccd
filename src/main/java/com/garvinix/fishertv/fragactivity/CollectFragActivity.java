/*
 * Favourites screen. TabViews draws four tabs and calls onSelected, which swaps a new fragment
 * into frag_container; selecting tab 0 in onCreate shows collected channels first. The custom
 * tab's import goes through dialog 0, the file chooser. Its callback removes the dialog and passes
 * the chosen path to ImportSelfDefModels, which stores the parsed streams and reloads the custom
 * list through selfDefFrag.
 */
package com.garvinix.fishertv.fragactivity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.FileSelectdialog.CallbackBundle;
import com.garvinix.fishertv.FileSelectdialog.OpenFileDialog;
import com.garvinix.fishertv.frag.CollectSelfDefTVProgramFrag;
import com.garvinix.fishertv.frag.CollectTVProgramFrag;
import com.garvinix.fishertv.frag.CollectYouKuProgramFrag;
import com.garvinix.fishertv.frag.CollectYouKuVideoFrag;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.MyApplication;
import com.garvinix.fishertv.model.SelfDefModel;
import com.garvinix.fishertv.service.DBServices;
import com.garvinix.fishertv.view.TabInfo;
import com.garvinix.fishertv.view.TabViewListener;
import com.garvinix.fishertv.view.TabViews;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The favourites tab: a tab strip over collected channels, custom streams, collected shows and
 * collected videos. Dialog 0 is the file chooser that imports custom streams.
 */
public class CollectFragActivity extends FragmentActivity implements
		TabViewListener {
	private TabViews tabViews;
	/**
	 * Set only when tab 1 is selected; ImportSelfDefModels calls refreshListView on it, so an
	 * import needs that tab to have been opened.
	 */
	private CollectSelfDefTVProgramFrag selfDefFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collectfragactivity);
		// CollectYouKuProgramFrag indexes programtypes, which is null until someone splits it.
		if (HtmlHelper.programtypes == null) {
			HtmlHelper.programtypes = HtmlHelper.programtypeStr.split(",");
		}
		TabInfo tabInfos[] = new TabInfo[4];
		tabInfos[0] = new TabInfo("直播收藏");
		tabInfos[1] = new TabInfo("自定义");
		tabInfos[2] = new TabInfo("节目收藏");
		tabInfos[3] = new TabInfo("视频收藏");
		tabViews = new TabViews(this, tabInfos, this, false,
				R.drawable.weekbgselected);
		tabViews.select(0);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	public void onSelected(View v, int index, TabInfo tabInfo) {
		Fragment frag;
		// Any index other than 1 to 3 falls through to collected channels, so tab 0 and unexpected
		// values show the same fragment.
		switch (index) {
		case 1:
			selfDefFrag = new CollectSelfDefTVProgramFrag();
			frag = selfDefFrag;
			break;
		case 2:
			frag = new CollectYouKuProgramFrag(0);
			break;
		case 3:
			frag = new CollectYouKuVideoFrag(0);
			break;
		default:
			frag = new CollectTVProgramFrag();
			break;
		}
		// replace drops the previous tab's fragment, and each switch builds a fresh instance, so
		// no tab keeps its scroll position or loaded data.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.frag_container, frag).commit();
	}

	/**
	 * Dialog 0 (CollectSelfDefTVProgramFrag's 导入). It is removed once a file is chosen, so the
	 * next import starts again at the top of the storage.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0) {
			return OpenFileDialog.createDialog(this, "选择导入的文件",
					new CallbackBundle() {
						@Override
						public void callback(Bundle bundle) {
							removeDialog(0);
							ImportSelfDefModels(bundle.getString("path"));
						}
					});
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Reads UTF-8 lines "name,url" (split at the first comma, trimmed; other lines are skipped),
	 * stores them and reloads the custom stream list.
	 */
	void ImportSelfDefModels(String path) {
		List<SelfDefModel> models = new ArrayList<SelfDefModel>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Only the first comma splits the line, so "a,b,c" gives the name "a" and the url
				// "b,c".
				int comma = line.indexOf(',');
				if (comma < 0) {
					continue;
				}
				SelfDefModel model = new SelfDefModel();
				model.tv_name = line.substring(0, comma).trim();
				model.tv_url = line.substring(comma + 1).trim();
				// A line that trims to an empty name or url, such as ",x" or "x, ", is skipped.
				if (model.tv_name.equals("") || model.tv_url.equals("")) {
					continue;
				}
				models.add(model);
			}
			reader.close();
		} catch (IOException e) {
			// On a read error only the toast is shown, and none of the lines already parsed are
			// stored.
			Toast.makeText(this, "读取文件失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// An empty file still reaches this point and reports 0 imported.
		new DBServices(this).AddSelfDefModels(models);
		selfDefFrag.refreshListView();
		Toast.makeText(this, "导入" + models.size() + "个节目", Toast.LENGTH_SHORT)
				.show();
	}
}
