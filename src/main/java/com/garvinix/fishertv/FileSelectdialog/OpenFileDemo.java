/*
 * Activity whose creation does nothing beyond the platform's default onCreate setup.
 */
package com.garvinix.fishertv.FileSelectdialog;

import android.app.Activity;
import android.os.Bundle;

public class OpenFileDemo extends Activity {
    private static int openfileDialogId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
