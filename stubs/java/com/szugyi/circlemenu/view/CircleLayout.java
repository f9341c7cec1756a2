// Stand-in for the circle-menu library's CircleLayout: a ViewGroup that lays its CircleImageView
// children evenly on a circle, in the order they were added, each sized a quarter of the layout's
// shorter side. The selected child stands at the top; the others follow it around the circle.
// Tapping a child reports the tap and turns the circle at once (no animation) so that child is at the
// top; the new selection and the end of the rotation are reported on the next turn of the main
// looper, as when a turn ends. A tap inside the ring of items is a
// center click.
package com.szugyi.circlemenu.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class CircleLayout extends ViewGroup {

	public interface OnItemSelectedListener {
		void onItemSelected(View view, String name);
	}

	public interface OnItemClickListener {
		void onItemClick(View view, String name);
	}

	public interface OnRotationFinishedListener {
		void onRotationFinished(View view, String name);
	}

	public interface OnCenterClickListener {
		void onCenterClick();
	}

	// Degrees clockwise from the right, as the screen's y axis points down: 270 is the top.
	private static final float SELECTED_ANGLE = 270;

	private OnItemSelectedListener onItemSelectedListener;
	private OnItemClickListener onItemClickListener;
	private OnRotationFinishedListener onRotationFinishedListener;
	private OnCenterClickListener onCenterClickListener;
	private View selectedItem;

	private final OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			CircleImageView item = (CircleImageView) view;
			onItemClickListener.onItemClick(item, item.getName());
			rotateViewToCenter(item);
		}
	};

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnRotationFinishedListener(OnRotationFinishedListener listener) {
		onRotationFinishedListener = listener;
	}

	public void setOnCenterClickListener(OnCenterClickListener listener) {
		onCenterClickListener = listener;
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		super.addView(child, index, params);
		child.setOnClickListener(itemClickListener);
	}

	/** The child at the top: the last one rotated there, or the first child until then. */
	public View getSelectedItem() {
		return getChildAt(selectedIndex());
	}

	private int selectedIndex() {
		int index = indexOfChild(selectedItem);
		return index < 0 ? 0 : index;
	}

	/** Turns the circle so view stands at the top; then reports it as selected and the rotation as done. */
	public void rotateViewToCenter(CircleImageView view) {
		if (view == getSelectedItem()) {
			return;
		}
		selectedItem = view;
		requestLayout();
		new Handler(Looper.getMainLooper()).post(() -> {
			onItemSelectedListener.onItemSelected(view, view.getName());
			onRotationFinishedListener.onRotationFinished(view, view.getName());
		});
	}

	private static int itemSize(int width, int height) {
		return Math.min(width, height) / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int itemSpec = MeasureSpec.makeMeasureSpec(itemSize(width, height), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(itemSpec, itemSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		int itemSize = itemSize(width, height);
		float radius = Math.min(width, height) / 2f - itemSize / 2f;
		int count = getChildCount();
		int selected = selectedIndex();
		for (int i = 0; i < count; i++) {
			double angle = Math.toRadians(SELECTED_ANGLE + (i - selected) * 360f / count);
			int x = Math.round(width / 2f + radius * (float) Math.cos(angle)) - itemSize / 2;
			int y = Math.round(height / 2f + radius * (float) Math.sin(angle)) - itemSize / 2;
			getChildAt(i).layout(x, y, x + itemSize, y + itemSize);
		}
	}

	/** Touches that reach the layout itself missed every item; one ending inside the ring is a center click. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		float inner = Math.min(getWidth(), getHeight()) / 2f - itemSize(getWidth(), getHeight());
		if (dx * dx + dy * dy > inner * inner) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			onCenterClickListener.onCenterClick();
		}
		return true;
	}
}
