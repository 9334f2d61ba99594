/*
 * Builds a full-width share sheet from the fragment_share layout: a grid of four share icons, a
 * cancel button and a dark backdrop. A tap on a grid cell hands that cell's view to the caller's
 * listener. Cancel dismisses the popup, and so does a touch released above the sheet's panel.
 */
package hk.com.drasalin.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import hk.com.drasalin.R;

import java.util.ArrayList;
import java.util.List;

public class SharePopupView extends PopupWindow {
	private View mMenuView;
	GridView gridView;
	private Button cancelButton;
 	private static String TAG = "ShareActivity";
 	private String[] titles = null;
 	private int[] images = { R.drawable.share_weibo, R.drawable.share_weixinfriend, R.drawable.share_friend,R.drawable.share_qq};

	/**
	 * itemsOnClick receives the tapped cell view rather than its position; if it is null, taps on
	 * cells do nothing.
	 */
	public SharePopupView(Activity context, final View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.fragment_share, null);
		gridView = mMenuView.findViewById(R.id.share_choose_grid);
		// titles is still null here, so every cell is built without a title and shows only its
		// image.
		PictureAdapter pictureAdapter = new PictureAdapter(titles, images, context);
		gridView.setAdapter(pictureAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemsOnClick != null) {
					itemsOnClick.onClick(view);
				}
			}
		});
		cancelButton = mMenuView.findViewById(R.id.share_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup receives key events, such as back, instead of the window behind it.
		this.setFocusable(true);
		// The top byte 0xb0 is the alpha, 176 of 255, so the backdrop is a mostly opaque black.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// A release whose y, measured in the content view, lies above the panel's top
				// dismisses the popup.
				int height = mMenuView.findViewById(R.id.fragment_share).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the content view, not only those that
				// dismiss.
				return true;
			}
		});
	}

	public class PictureAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Picture> picture = new ArrayList<Picture>();

		public PictureAdapter(String[] titles, int[] imageIds, Context context) {
			this.inflater = LayoutInflater.from(context);
			// When titles is given it is indexed once per image, so it needs at least as many
			// entries as imageIds.
			for (int i = 0; i < imageIds.length; i++) {
				// 没有标题时只显示图片
				picture.add(new Picture(titles != null ? titles[i] : null, imageIds[i]));
			}
		}

		@Override
		public int getCount() {
			if (picture != null) {
				return picture.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// No item object or id is exposed, so the grid's click listener gets id 0 for every
			// cell.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A cell is inflated only when no recycled view is offered; its child views are kept
			// in a ViewHolder tag so reuse skips findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridtieminfo, null);
				viewHolder = new ViewHolder();
				viewHolder.titles = convertView.findViewById(R.id.itemName);
				viewHolder.image = convertView.findViewById(R.id.itemImage);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.titles.setText(picture.get(position).getTitle());// 图片文字
			viewHolder.image.setImageResource(picture.get(position).getImageId());// 图片
			return convertView;
		}

	}
	public class ViewHolder {
		public TextView titles;
		public ImageView image;
	}

	public class Picture {
		private String titles;
		private int imageId;

		public Picture(String titles, int imageId) {
			this.titles = titles;
			this.imageId = imageId;
		}

		public void add(Picture picture) {
		}

		public int getImageId() {
			return imageId;
		}

		public String getTitle() {
			return titles;
		}

		public void setImageId(int imageId) {
			this.imageId = imageId;
		}

		public void setTitle(String titles) {
			this.titles = titles;
		}
	}
}
