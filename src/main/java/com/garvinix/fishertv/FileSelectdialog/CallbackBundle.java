/*
 * Single-method callback interface through which a caller is handed an Android Bundle.
 */
package com.garvinix.fishertv.FileSelectdialog;

import android.os.Bundle;

public interface CallbackBundle
{
    public void callback(Bundle bundle);
}
