package com.renvimex.cloudcourse;

import android.content.Context;
import android.widget.ImageView;

/**
 * A button floating over every window; MyApplication's debug buttons are these.
 */
public class FloatView extends ImageView {

	public FloatView(Context context) {
		super(context);
	}
}
