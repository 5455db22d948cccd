/*
 * An empty common base that makes the app's fragments SherlockFragment subclasses.
 */
package com.garvinix.fishertv.frag;

import com.actionbarsherlock.app.SherlockFragment;

public class BaseFrag extends SherlockFragment {
}
