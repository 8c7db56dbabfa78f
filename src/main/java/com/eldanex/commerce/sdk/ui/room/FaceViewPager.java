/*
 * Builds a paged emoji keyboard. init cuts FACES into pages of up to 20 code points, turns each
 * page into a grid that ends with a delete key, and installs a pager adapter over those fixed
 * views. A tap does nothing until setEditText has supplied the target field, and the pager has no
 * pages until init runs.
 */
package com.eldanex.commerce.sdk.ui.room;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import com.eldanex.commerce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The face (emoji) panel of the room's message bar: pages of 20 faces and a delete key. A tapped
 * face is typed into the message field at the cursor; the delete key removes the character before
 * the cursor.
 */
public class FaceViewPager extends ViewPager {
	private static final int FACES_PER_PAGE = 20;
	private static final int COLUMNS = 7;
	private static final String DELETE = "⌫";
	private static final int[] FACES = { 0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
			0x1F60A, 0x1F60B, 0x1F60D, 0x1F618, 0x1F61C, 0x1F61D, 0x1F60E, 0x1F60F, 0x1F612, 0x1F614, 0x1F61E,
			0x1F622, 0x1F62D, 0x1F620, 0x1F621, 0x1F631, 0x1F633, 0x1F634, 0x1F637, 0x1F44D, 0x1F44F, 0x1F64F,
			0x1F4AA, 0x1F339, 0x1F381, 0x1F389, 0x1F3B5, 0x1F48B, 0x2764, 0x1F494, 0x1F31F, 0x1F525 };

	private EditText editText;

	public FaceViewPager(Context context) {
		super(context);
	}

	public FaceViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	/**
	 * Builds the pages and returns how many there are.
	 */
	public int init() {
		final List<View> pages = new ArrayList<View>();
		// The 40 code points give two pages of 20 faces plus delete, so each page has 21 keys in
		// three rows of 7.
		for (int start = 0; start < FACES.length; start += FACES_PER_PAGE) {
			List<String> keys = new ArrayList<String>();
			for (int i = start; i < Math.min(start + FACES_PER_PAGE, FACES.length); i++) {
				// Character.toChars returns two chars for code points above U+FFFF, so each key
				// holds a complete surrogate pair.
				keys.add(new String(Character.toChars(FACES[i])));
			}
			keys.add(DELETE);
			pages.add(createPage(keys));
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built once and reused; destroyItem only detaches a page, so the same
				// view can be added back later.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		return pages.size();
	}

	private View createPage(final List<String> keys) {
		GridView grid = new GridView(getContext());
		grid.setNumColumns(COLUMNS);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.face_item, R.id.txtFace, keys));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (editText == null) {
					return;
				}
				String key = keys.get(position);
				if (DELETE.equals(key)) {
					// A KEYCODE_DEL down event makes the EditText delete the character before the
					// cursor, the same way a keyboard key would.
					editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
				} else {
					// Replaces the selection with the face, or inserts it at the cursor when
					// nothing is selected; a position of -1 (no cursor) is clamped to 0, so the
					// face goes at the start.
					editText.getText().replace(Math.max(0, editText.getSelectionStart()),
							Math.max(0, editText.getSelectionEnd()), key);
				}
			}
		});
		return grid;
	}
}
