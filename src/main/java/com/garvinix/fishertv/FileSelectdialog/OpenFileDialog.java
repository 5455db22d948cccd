/*
 * Builds a file browser that shows one folder at a time. createDialog wires a ListView to an
 * adapter of names and to a parallel list of File objects, and fill refills both for whichever
 * folder is shown. A click at position i reads files.get(i), so the two lists must keep the same
 * length and order. The browser never rises above the external storage root, because fill adds the
 * ".." entry only below it.
 */
package com.garvinix.fishertv.FileSelectdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File chooser over external storage: a folder opens into its entries, ".." goes back up, and a
 * chosen file closes the dialog and hands its path to the callback under "path".
 */
public class OpenFileDialog {

	public static Dialog createDialog(Context context, String title,
			final CallbackBundle callback) {
		final File root = Environment.getExternalStorageDirectory();
		final List<File> files = new ArrayList<File>();
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1);
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title).setView(listView).create();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				File file = files.get(position);
				if (file.isDirectory()) {
					fill(file, root, files, adapter);
				} else {
					dialog.dismiss();
					Bundle bundle = new Bundle();
					bundle.putString("path", file.getPath());
					callback.callback(bundle);
				}
			}
		});
		fill(root, root, files, adapter);
		return dialog;
	}

	/**
	 * files runs parallel to the adapter's names; folders end with "/".
	 */
	private static void fill(File dir, File root, List<File> files,
			ArrayAdapter<String> adapter) {
		files.clear();
		adapter.clear();
		if (!dir.equals(root)) {
			files.add(dir.getParentFile());
			adapter.add("..");
		}
		File[] entries = dir.listFiles();
		// listFiles returns null for an unreadable folder or on an I/O error, and the view then
		// shows only "..", or nothing at the root.
		if (entries != null) {
			// File compares by path, so entries sort by full path, with no grouping of folders
			// first.
			Arrays.sort(entries);
			for (File f : entries) {
				files.add(f);
				adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
	}
}
