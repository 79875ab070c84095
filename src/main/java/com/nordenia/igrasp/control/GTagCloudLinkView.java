/*
 * Lays out a list of tags as wrapping rows of inflated tag views, each optionally followed by a
 * delete mark. Tags live in mTags; adding only changes the list, and drawTags rebuilds every child
 * view, placing each tag to the right of the previous one or below the current row once the
 * estimated row width reaches the view width. mWidth comes from onSizeChanged, and drawing waits
 * for the first global layout. The list converts to and from a "[name]|[name]" string, and the
 * select and delete listeners get the tag and its list position.
 */
package com.nordenia.igrasp.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenia.igrasp.main.R;
import com.nordenia.igrasp.main.module.BillTag;
import com.nordenia.igrasp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签流
 */
public class GTagCloudLinkView extends RelativeLayout {
	private static final int DEFAULT_DELETABLE_TEXT_COLOR = Color.BLACK;
	private static final int DEFAULT_TAG_TEXT_COLOR = Color.WHITE;
	private static final int DEFAULT_TEXT_SIZE = 14;
	private static final String DEFAULT_DELETABLE_STRING = "×";
	/**
	 * Density-independent units; turned into pixels in initialize.
	 */
	private static final int INNER_VIEW_PADDING = 8;
	/**
	 * Used directly as pixel margins, without density scaling.
	 */
	private static final int TAG_LAYOUT_LEFT_MERGIN = 8;
	private static final int TAG_LAYOUT_TOP_MERGIN = 8;
	/**
	 * Extra pixels of slack in the row-fit test in drawTags.
	 */
	private static final int LAYOUT_WIDTH_OFFSET = 4;
	/**
	 * Used for both width and height of every tag view.
	 */
	private static final int HEIGHT_WC = LayoutParams.WRAP_CONTENT;

	private int mTagTextColor;
	private float mTagTextSize;
	private int mDeletableTextColor;
	private float mDeletableTextSize;
	private OnTagSelectListener mSelectListener;
	private OnTagDeleteListener mDeleteListener;

	private boolean mIsDeletable;
	/**
	 * setTags replaces this with the caller's own list object.
	 */
	private List<GTag> mTags = new ArrayList<GTag>();
	private LayoutInflater mInflater;

	private ViewTreeObserver mViewTreeObserber;
	/**
	 * Stays 0 until the first size change, and drawTags wraps tags against it.
	 */
	private int mWidth;
	private int mHeight;
	private boolean mInitialized = false;
	private float density;

	private int padding;

	/**
	 * Regex form of "|", for split.
	 */
	public static final String DIVIDER = "\\|";
	private static final String BracketLeft = "[";
	private static final String BracketRight = "]";

	public GTagCloudLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs, 0);
	}

	public GTagCloudLinkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs, defStyle);
	}

	private void initialize(Context ctx, AttributeSet attrs, int defStyle) {
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		density =  ctx.getResources().getDisplayMetrics().density;
		padding = (int) (INNER_VIEW_PADDING * density);
		mViewTreeObserber = getViewTreeObserver();
		// Drawing waits for the first layout. Until it happens drawTags returns early, so tags
		// added earlier show up then. The listener removes itself after that first layout.
		mViewTreeObserber.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!mInitialized) {
					mInitialized = true;
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
					drawTags();
				}
			}
		});
		// The TypedArray is recycled in finally, even if reading an attribute throws.
		TypedArray typeArray = ctx.obtainStyledAttributes(attrs, R.styleable.GTagCloudLinkView, defStyle, defStyle);
		// Sizes are kept in pixels; the defaults are DEFAULT_TEXT_SIZE in sp.
		float defaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE, ctx.getResources().getDisplayMetrics());
		try {
			mTagTextColor = typeArray.getColor(R.styleable.GTagCloudLinkView_tagTextColor, DEFAULT_TAG_TEXT_COLOR);
			mTagTextSize = typeArray.getDimension(R.styleable.GTagCloudLinkView_tagTextSize, defaultTextSize);
			mIsDeletable = typeArray.getBoolean(R.styleable.GTagCloudLinkView_deletable, false);

			mDeletableTextColor = typeArray.getColor(R.styleable.GTagCloudLinkView_deletableTextColor, DEFAULT_DELETABLE_TEXT_COLOR);
			mDeletableTextSize = typeArray.getDimension(R.styleable.GTagCloudLinkView_deletableTextSize, defaultTextSize);
		} finally {
			typeArray.recycle();
		}

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mWidth = w;
		mHeight = h;
	}

	public int width() {
		return mWidth;
	}

	public int height() {
		return mHeight;
	}

	/**
	 * Only appends; call drawTags to show the change.
	 */
	public void add(GTag tag) {
		mTags.add(tag);
	}

	public void add(BillTag tag) {
		// Copies just the id and name into a new GTag.
		GTag gTag = new GTag(tag.getId(), tag.getName());
		add(gTag);
	}

	@SuppressLint("InflateParams")
	public void drawTags() {
		if (!mInitialized)
			return;
		// Every call throws away all child views and rebuilds them from mTags.
		removeAllViews();
		if (mTags == null)
			return;
		LayoutParams params;
		TextView tagView;
		TextView deletableView;
		// index is the view id of the tag being placed, starting at 1; pindex is the id of the
		// first tag in the current row, used as the anchor for ALIGN_TOP and BELOW.
		int index = 1;
		int pindex = 1;
		// Running width of the current row, starting from the horizontal padding.
		float total = getPaddingLeft() + getPaddingRight();
		int listIndex = 0;
		for (final GTag tag : mTags) {
			// Captured per draw; since remove redraws, listeners always see positions from the
			// latest draw.
			final int position = listIndex;

			// Inflated without a parent; its layout params are supplied at addView.
			View tagLayout = mInflater.inflate(R.layout.control_gtag, null);
			tagLayout.setId(index);
			tagView = (TextView) tagLayout.findViewById(R.id.tag_txt);
			tagView.setText(tag.getText());
			tagView.setPadding(padding, padding, padding, padding);
			
			tagView.setTextColor(mTagTextColor);
			// Sizes were already turned into pixels in initialize, so they are applied as px.
			tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTagTextSize);
			tagView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A disabled cloud takes no picks.
					if (mSelectListener != null && isEnabled())
						mSelectListener.onTagSelected(tag, position);
				}
			});

			// Estimated width for wrapping, e.g. text measuring 40 px at density 2 gives 40 + 32 = 72.
			float tagWidth =  tagView.getPaint().measureText(tag.getText()) + padding * 2;


			deletableView = (TextView) tagLayout.findViewById(R.id.delete_txt);
			if (mIsDeletable) {
				deletableView.setVisibility(View.VISIBLE);
				deletableView.setText(DEFAULT_DELETABLE_STRING);
				deletableView.setPadding(padding, padding, padding, padding);
				
				deletableView.setTextColor(mDeletableTextColor);
				deletableView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDeletableTextSize);
				deletableView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (mDeleteListener != null) {
							// Nothing is removed unless a delete listener is set; the listener
							// then gets the position the tag had before removal.
							GTagCloudLinkView.this.remove(position);
							mDeleteListener.onTagDeleted(tag, position);
						}
					}
				});
				// The delete mark widens the tag estimate by its text width plus padding on both
				// sides.
				tagWidth += deletableView.getPaint().measureText(DEFAULT_DELETABLE_STRING) + padding * 2;
			} else {
				deletableView.setVisibility(View.GONE);
			}
			

			params = new LayoutParams(HEIGHT_WC, HEIGHT_WC);
			params.setMargins(0, 0, 0, 0);


			// A tag that doesn't fit starts a new row: e.g. width 300, row total 200, tag 100
			// gives 200 + 100 + 4 = 304, so it goes below the row's first tag and becomes the new
			// anchor.
			if (mWidth <= (total + tagWidth + LAYOUT_WIDTH_OFFSET)) {
				params.addRule(RelativeLayout.BELOW, pindex);
				params.topMargin = TAG_LAYOUT_TOP_MERGIN;
				pindex = index;
				total = getPaddingLeft() + getPaddingRight();
			} else {
				// A tag that fits sits to the right of the previous view, top-aligned with the
				// row's first tag.
				params.addRule(RelativeLayout.ALIGN_TOP, pindex);
				params.addRule(RelativeLayout.RIGHT_OF, index - 1);
				if (index > 1) {
					params.leftMargin = TAG_LAYOUT_LEFT_MERGIN;
					total += TAG_LAYOUT_LEFT_MERGIN;
				}
			}
			// Added after any reset, so a new row's total already counts the tag that opened it.
			total += tagWidth;


			addView(tagLayout, params);
			index++;
			listIndex++;
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<GTag> getTags() {
		return mTags;
	}

	/**
	 * Matches on getName; tags with a null name are skipped, and a null list gives false.
	 */
	public boolean existsTag(String tagName) {
		boolean isExists = false;
		if (mTags != null) {
			for (GTag tag : mTags) {
				if (tag.getName() != null && tag.getName().equals(tagName)) {
					isExists = true;
					break;
				}
			}
		}
		return isExists;
	}
	public void setTags(List<GTag> tags) {
		mTags = tags;
		drawTags();
	}

	public void remove(int index) {
		mTags.remove(index);
		drawTags();
	}

	public void setOnTagSelectListener(OnTagSelectListener listener) {
		mSelectListener = listener;
	}

	public void setOnTagDeleteListener(OnTagDeleteListener listener) {
		mDeleteListener = listener;
	}

	public interface OnTagSelectListener {
		void onTagSelected(GTag tag, int position);
	}

	public interface OnTagDeleteListener {
		void onTagDeleted(GTag tag, int position);
	}

	/**
	 * 查看标签名字是否存在
	 * 
	 * @param tagName
	 *            标签名字
	 * @return list的index为-1表示不存在
	 */
	public Integer HaveTag(String tagName) {

		// Returns the list position of the first tag whose text equals tagName, or -1 if there is
		// none.
		int index = 0;
		for (GTag tag : mTags) {
			if (tag.getText().equals(tagName)) {
				return index;
			} else {
				index++;
			}
		}

		return -1;
	}

	/**
	 * 删除标签
	 * 
	 * @param tagName
	 *            标签名字
	 */
	public Boolean DelTag(String tagName) {

		// The break matters: removing inside a for-each and then continuing would throw
		// ConcurrentModificationException.
		for (GTag tag : mTags) {
			if (tag.getText().equals(tagName)) {
				mTags.remove(tag);
				break;
			}
		}
		
		// Redraws and returns true whether or not a tag was removed.
		drawTags();

		return true;
	}

	/**
	 * 获取所有标签的值
	 * 
	 * @return 标签Tag2|Tag3格式的字符串
	 */
	public String getTagNames() {
		// E.g. tags named a and b give "[a]|[b]"; an empty list gives "".
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < mTags.size(); i++) {
			GTag tag = mTags.get(i);
			sb.append(BracketLeft + tag.getName() + BracketRight);
			if (i != mTags.size() - 1) {
				// DIVIDER is a regex; the separator itself is a plain "|"
				sb.append("|");
			}
		}
		return sb.toString();
	}

	/**
	 * 设置标签值
	 * 
	 * @param tagNames
	 *            标签间用|分割
	 */
	public void setTagNames(String tagNames) {
		if (!StringUtil.isEmpty(tagNames)) {
			// E.g. "[a]|[b]" splits into "[a]" and "[b]".
			String[] tags = tagNames.split(DIVIDER);
			for (int i = 0; i < tags.length; i++) {
				BillTag tag = new BillTag(this.getContext());
				String temp = tags[i];
				if (!temp.isEmpty()) {
					// Empty pieces are skipped; others lose their first and last characters, so
					// "[a]" becomes "a".
					temp = temp.substring(1, temp.length() - 1);
					// The id and name added come from the BillTag after loadByName, not straight
					// from the string.
					tag.loadByName(temp);
					// Appends to the existing tags without clearing them or redrawing.
					mTags.add(new GTag(tag.getId(), tag.getName()));
				}
			}
		}
	}

}
