/*
 * A floating menu: a round button anchored bottom-right and a vertical column of items just above
 * it, both children of a full-size FrameLayout. toggleState switches between SHRINK and EXPAND.
 * Opening takes a small snapshot of parentBlurView, and while the menu is expanded dispatchDraw
 * paints that snapshot scaled up, plus a translucent mask, beneath the children. captureBlur and
 * dispatchDraw share the capturing flag so the menu stays out of its own snapshot. While expanded,
 * touches that no item or button takes land in onTouchEvent and close the menu on release.
 */
package com.nordenia.igrasp.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.igrasp.common.GConst;

/**
 * 浮动菜单：右下角一个圆形按钮，点击后在其上方展开菜单项（文字+图标），
 * 展开时把指定的父视图（setParentBlurView）模糊后铺在菜单下面，点击空白处收起。
 * 布局中应铺满所在区域（match_parent），收起时除按钮外不拦截触摸。
 */
public class GFloatingMenu extends FrameLayout {

	/**
	 * 菜单项点击监听
	 */
	public interface OnItemClickListener {
		/**
		 * Receives the item view itself; getItemInfo().text tells items apart.
		 */
		void onItemClick(GFloatingMenuItem view);
	}

	/**
	 * 菜单项信息
	 */
	public static class ItemInfo {
		/** 图标 */
		public Bitmap bitmap;
		/** 文字，调用者据此区分菜单项 */
		public String text;

		public ItemInfo(Bitmap bitmap, String text) {
			this.bitmap = bitmap;
			this.text = text;
		}
	}

	/**
	 * 菜单项：左边文字，右边圆形图标
	 */
	public static class GFloatingMenuItem extends LinearLayout {
		private ItemInfo itemInfo;

		public GFloatingMenuItem(Context context, ItemInfo itemInfo) {
			super(context);
			this.itemInfo = itemInfo;
			float density = context.getResources().getDisplayMetrics().density;
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);
			setClickable(true);

			TextView tvText = new TextView(context);
			tvText.setText(itemInfo.text);
			tvText.setTextColor(Color.DKGRAY);
			tvText.setTextSize(GConst.fontSizeNormal);
			// Text padding is 8 dp horizontally and 4 dp vertically, truncated to whole pixels.
			int padH = (int) (8 * density);
			int padV = (int) (4 * density);
			tvText.setPadding(padH, padV, padH, padV);
			GradientDrawable textBackground = new GradientDrawable();
			textBackground.setColor(Color.WHITE);
			textBackground.setCornerRadius(3 * density);
			tvText.setBackgroundDrawable(textBackground);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textParams.rightMargin = (int) (12 * density);
			addView(tvText, textParams);

			ImageView ivIcon = new ImageView(context);
			ivIcon.setImageBitmap(itemInfo.bitmap);
			ivIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			GradientDrawable iconBackground = new GradientDrawable();
			iconBackground.setShape(GradientDrawable.OVAL);
			iconBackground.setColor(Color.WHITE);
			ivIcon.setBackgroundDrawable(iconBackground);
			int iconPad = (int) (8 * density);
			ivIcon.setPadding(iconPad, iconPad, iconPad, iconPad);
			// The icon is a square ITEM_SIZE_DP wide; the column's right margin relies on this
			// size to line icons up over the button.
			int iconSize = (int) (ITEM_SIZE_DP * density);
			addView(ivIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
		}

		public ItemInfo getItemInfo() {
			return itemInfo;
		}
	}

	/**
	 * 菜单按钮：圆形底色上的白色“+”，展开时旋转成“×”
	 */
	private static class MenuButton extends View {
		private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MenuButton(Context context) {
			super(context);
			float density = context.getResources().getDisplayMetrics().density;
			circlePaint.setColor(BUTTON_COLOR);
			crossPaint.setColor(Color.WHITE);
			crossPaint.setStrokeWidth(3 * density);
			crossPaint.setStrokeCap(Paint.Cap.ROUND);
			setClickable(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			// Half the shorter side, so a non-square button still draws a full circle.
			float radius = Math.min(cx, cy);
			canvas.drawCircle(cx, cy, radius, circlePaint);
			// Worked: a 56 dp button at density 2 has radius 56 px and arms of 22.4 px, giving a
			// cross about 45 px wide.
			float arm = radius / 2.5f;
			canvas.drawLine(cx - arm, cy, cx + arm, cy, crossPaint);
			canvas.drawLine(cx, cy - arm, cx, cy + arm, crossPaint);
		}
	}

	/** 按钮直径（dp） */
	private static final int BUTTON_SIZE_DP = 56;
	/** 菜单项图标直径（dp） */
	private static final int ITEM_SIZE_DP = 40;
	/** 按钮距边缘（dp） */
	private static final int MARGIN_DP = 16;
	/** 菜单项间距（dp） */
	private static final int ITEM_SPACE_DP = 12;
	private static final int BUTTON_COLOR = 0xFFFF8F00;
	/** 模糊背景上的半透明遮罩 */
	private static final int MASK_COLOR = 0xAAFFFFFF;
	/** 模糊时的缩小倍数：缩小截图再放大画出即得到模糊效果 */
	private static final int BLUR_SCALE = 8;

	private MenuState state = MenuState.SHRINK;
	private MenuButton btnMenu;
	private LinearLayout llItems;
	private float density;

	/** 展开时需要模糊的视图 */
	private View parentBlurView;
	private Bitmap blurBitmap;
	/** 正在截取父视图时不画自己 */
	private boolean capturing = false;
	private Paint blurPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Rect blurRect = new Rect();
	private int[] blurLocation = new int[2];
	private int[] selfLocation = new int[2];

	public GFloatingMenu(Context context) {
		this(context, null);
	}

	public GFloatingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;

		llItems = new LinearLayout(context);
		llItems.setOrientation(LinearLayout.VERTICAL);
		llItems.setVisibility(View.GONE);
		FrameLayout.LayoutParams itemsParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
		// The column sits right on top of the button: 16 + 56 = 72 dp from the bottom.
		itemsParams.bottomMargin = dp(MARGIN_DP + BUTTON_SIZE_DP);
		// 图标与按钮中心对齐
		itemsParams.rightMargin = dp(MARGIN_DP + (BUTTON_SIZE_DP - ITEM_SIZE_DP) / 2);
		// Worked: 16 + (56 - 40) / 2 = 24 dp, so a 40 dp icon's centre is 24 + 20 = 44 dp from the
		// right, the same as the button's 16 + 28.
		addView(llItems, itemsParams);

		btnMenu = new MenuButton(context);
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
				dp(BUTTON_SIZE_DP), dp(BUTTON_SIZE_DP), Gravity.BOTTOM | Gravity.RIGHT);
		buttonParams.bottomMargin = dp(MARGIN_DP);
		buttonParams.rightMargin = dp(MARGIN_DP);
		addView(btnMenu, buttonParams);
		btnMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleState();
			}
		});
	}

	private int dp(int value) {
		// Truncates toward zero; e.g. 56 dp at density 1.5 is exactly 84 px, and 12 dp at 0.75 is
		// 9 px.
		return (int) (value * density);
	}

	/**
	 * 添加菜单项，后添加的离按钮更近
	 *
	 * @param bitmap   图标
	 * @param text     文字
	 * @param listener 点击监听
	 * @return 新加的菜单项
	 */
	public GFloatingMenuItem AddMenuItem(Bitmap bitmap, String text, final OnItemClickListener listener) {
		// The listener may be null; the item still takes the click but nothing runs. Clicking an
		// item never closes the menu by itself.
		final GFloatingMenuItem item = new GFloatingMenuItem(getContext(), new ItemInfo(bitmap, text));
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onItemClick(item);
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT;
		// Every item gets this margin, including the lowest, so the lowest item also sits 12 dp
		// above the button.
		params.bottomMargin = dp(ITEM_SPACE_DP);
		llItems.addView(item, params);
		return item;
	}

	/**
	 * 设置展开时要模糊的视图
	 */
	public void setParentBlurView(View view) {
		// Only stored; the snapshot is taken at the next open, so the view must be set before
		// opening for a blur to appear.
		parentBlurView = view;
	}

	/**
	 * 展开或收起菜单
	 */
	public void toggleState() {
		if (state == MenuState.EXPAND)
			closeMenu();
		else
			openMenu();
	}

	/**
	 * 收起菜单
	 */
	public void closeMenu() {
		state = MenuState.SHRINK;
		llItems.setVisibility(View.GONE);
		btnMenu.setRotation(0);
		// Dropping the bitmap releases it and forces a fresh snapshot on the next open.
		blurBitmap = null;
		invalidate();
	}

	private void openMenu() {
		// If no snapshot can be taken (no view, or one too small), the menu still opens with only
		// the mask.
		captureBlur();
		state = MenuState.EXPAND;
		llItems.setVisibility(View.VISIBLE);
		btnMenu.setRotation(45);
		invalidate();
	}

	/**
	 * 截取父视图的缩小图，放大画出时即为模糊效果
	 */
	private void captureBlur() {
		blurBitmap = null;
		if (parentBlurView == null)
			return;
		// Integer division: a 1080x1920 view gives a 135x240 bitmap, and a view under 8 px on
		// either side gives 0 and no blur.
		int width = parentBlurView.getWidth() / BLUR_SCALE;
		int height = parentBlurView.getHeight() / BLUR_SCALE;
		if (width <= 0 || height <= 0)
			return;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Scaling by 1/8 fits the whole view into the small bitmap. The canvas is then shifted by
		// the view's scroll offset.
		canvas.scale(1f / BLUR_SCALE, 1f / BLUR_SCALE);
		canvas.translate(-parentBlurView.getScrollX(), -parentBlurView.getScrollY());
		// 父视图可能包含本菜单，截图时不画菜单自己
		capturing = true;
		try {
			parentBlurView.draw(canvas);
		} finally {
			capturing = false;
		}
		blurBitmap = bitmap;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Reached when the parent's draw walks into this menu during captureBlur. Drawing nothing
		// keeps the items and mask out of the snapshot.
		if (capturing)
			return;
		if (state == MenuState.EXPAND) {
			if (blurBitmap != null) {
				// Subtracting window positions maps the parent's bounds into this view's
				// coordinates, so the blur lines up with what it covers even when the menu is
				// offset inside the parent.
				parentBlurView.getLocationInWindow(blurLocation);
				getLocationInWindow(selfLocation);
				int left = blurLocation[0] - selfLocation[0];
				int top = blurLocation[1] - selfLocation[1];
				blurRect.set(left, top, left + parentBlurView.getWidth(), top + parentBlurView.getHeight());
				// A null source rect stretches the whole small bitmap over the rect. Bitmap
				// filtering smooths the eightfold upscale into the blur.
				canvas.drawBitmap(blurBitmap, null, blurRect, blurPaint);
			}
			// The mask is drawn even without a blur bitmap. super.dispatchDraw runs afterwards,
			// which puts the items and the button on top.
			canvas.drawColor(MASK_COLOR);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 展开时点击空白处收起，并挡住下面的视图；收起时不拦截
		if (state == MenuState.EXPAND) {
			if (event.getAction() == MotionEvent.ACTION_UP)
				closeMenu();
			// Returning true for every expanded event, ACTION_DOWN included, keeps the rest of the
			// gesture coming here and blocks the views beneath.
			return true;
		}
		// FrameLayout is not clickable by default, so while shrunk this returns false and touches
		// outside the button pass through.
		return super.onTouchEvent(event);
	}
}
