// Stand-in for the circle-menu library's CircleImageView: an item of a CircleLayout, an ImageView
// with a name that the layout reports to its listeners.
package com.szugyi.circlemenu.view;

import android.content.Context;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

	private String name;

	public CircleImageView(Context context) {
		super(context);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
