/*
 * Renders a monthly attendance grid as a scrollable custom view: a header row, a fixed name column
 * on the left, and one row per person with four summary columns followed by one column per day of
 * the month. setData starts a worker thread that runs drawBitmap, which paints the header into one
 * bitmap and the rows into pages of up to ten people, one name-column bitmap and one content
 * bitmap per page. drawBitmap then posts to mHandler, which invalidates the view and notifies
 * OnDrawSuccessListener. onDraw copies these bitmaps to the screen shifted by offsetX and offsetY,
 * which drags and flings change through the GestureDetector and computeScroll. Taps in the name
 * column are matched against itemLocs to report which person was tapped. drawBitmap, onDraw and
 * resetView all lock the view.
 */
package com.cyvotix.ydcheckinginsystem.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.beans.PersonInfo;
import com.cyvotix.ydcheckinginsystem.beans.TimeItemList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * Every column, summary or day, is itemWidth pixels wide and separated by one split line, so
 * column k starts at k * (itemWidth + SPLIT_LINE_SIZE); days occupy columns 4 onward.
 */
public class TabulationView extends View {

	private int splitLineColor;//分割线色
	private Paint mPaint;
	private final int SPLIT_LINE_SIZE = 1;//分割线粗细
	/**
	 * Also serves as the header's top and bottom margin in headerHeight and as the header text's
	 * starting baseline offset.
	 */
	private final int ITEM_PADDING_LEFT = DensityUtil.dip2px(5);
	private final int NAME_PADDING_LEFT = DensityUtil.dip2px(10);
	private final int ITEM_PADDING_TOP = DensityUtil.dip2px(5);

	private int bgGrayColor;//背景灰色
	private int bgWhiteColor;//背景白色

	private int textColorGray;//文本灰色
	private int textColorBlue;//文本蓝色


	/**
	 * Room for four characters at USER_NAME_SIZE plus padding on both sides; longer names are
	 * split across two lines in drawBitmap.
	 */
	private int uNameItemWidth;//姓名列宽度

	/**
	 * One bitmap per page of up to ten people, recycled and rebuilt on every drawBitmap call;
	 * entry i of both lists covers the same people and has the same height.
	 */
	private ArrayList<Bitmap> leftBmps;
	private ArrayList<Bitmap> contentBmps;

	/**
	 * Entries are added in the order of the list passed to setData, so an index found here is that
	 * person's position in the list.
	 */
	private ArrayList<ItemLoc> itemLocs;//记录左侧列表每项的位置，用于监听点击事件

	/**
	 * Field initializers run after the View constructor, so getResources() is already usable here.
	 */
	private final int USER_NAME_SIZE = getResources().getDimensionPixelSize(R.dimen.text_size_dpi_m);//考勤姓名大小
	private final int TITLE_TEXT_SIZE = getResources().getDimensionPixelSize(R.dimen.text_size_dpi_l);//考勤标题大小
	private final int SMALL_TEXT_SIZE = getResources().getDimensionPixelSize(R.dimen.text_size_dpi_ll);//考勤小字大小
	private final int TEXT_LINE_SPACE = DensityUtil.dip2px(3);//姓名记录行间距

	private Bitmap zaobanBmap;//图标：早半班
	private Bitmap wanbanBmap;//图标：晚半班
	private Bitmap kgBmap;//图标：旷工
	private Bitmap nianxiuBmap;//图标：年休
	private Bitmap chidaoBmap;//图标：迟到

	/**
	 * A null value means nothing has been built; onDraw then draws nothing and the gesture
	 * handlers keep both offsets at 0.
	 */
	private Bitmap titleBmp;//标题栏
	/**
	 * A single canvas that drawBitmap re-targets with setBitmap at the header and at each page
	 * bitmap in turn.
	 */
	private Canvas bgCanvas;//画布

	/**
	 * Both offsets stay at or below 0; a negative value moves the table left or up.
	 */
	private int offsetX = 0;//X轴偏移
	private int offsetY = 0;//Y轴偏移

	private GestureDetector gestureDetector;//手势监听


	private Scroller scroller;//滑动控制

	/**
	 * Once an axis hits a limit during a fling it stays frozen for the rest of that fling; when
	 * both are frozen computeScroll aborts the scroller.
	 */
	private boolean isScrollX = false;//是否滑动到X的极限
	private boolean isScrollY = false;//是否滑动到y的极限
	/**
	 * Scroller positions from the previous frame; each fling starts the scroller at 0,0, so the
	 * difference gives the step per frame.
	 */
	private int lastFlingX, lastFlingY;//上一帧的滑动位置

	/**
	 * Built with no Looper argument, so it runs on the thread that constructed the view;
	 * drawBitmap runs on a worker thread and reaches invalidate and the listener through this
	 * message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			invalidate();
			if (onDrawSuccessListener != null) {
				onDrawSuccessListener.onDrawSuccess();
			}
		}
	};
	/**
	 * Sum of the name-column page heights, which equals the content height; it stays 0 when there
	 * is no data, which turns off vertical scrolling.
	 */
	private int leftHeight = 0;
	private OnDrawSuccessListener onDrawSuccessListener;
	private OnLeftItemClickListener onLeftItemClickListener;

	public TabulationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The shift icon's size set here fixes every cell size in drawBitmap, so the icons must load
	 * before any build.
	 */
	private void init() {

		leftBmps = new ArrayList<>();
		contentBmps = new ArrayList<>();

		zaobanBmap = BitmapFactory.decodeResource(getResources(), R.drawable.baiban);
		wanbanBmap = BitmapFactory.decodeResource(getResources(), R.drawable.wanban);
		kgBmap = BitmapFactory.decodeResource(getResources(), R.drawable.kuanggong);
		nianxiuBmap = BitmapFactory.decodeResource(getResources(), R.drawable.nianxiu);
		chidaoBmap = BitmapFactory.decodeResource(getResources(), R.drawable.chidao);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(USER_NAME_SIZE);
		mPaint.setStrokeWidth(SPLIT_LINE_SIZE);

		//获取姓名列的宽度
		uNameItemWidth = (int) (mPaint.measureText("姓名宽度") + NAME_PADDING_LEFT * 2);

		itemLocs = new ArrayList<>();

		bgCanvas = new Canvas();

		bgGrayColor = ContextCompat.getColor(getContext(), R.color.colorBackground);

		bgWhiteColor = ContextCompat.getColor(getContext(), R.color.bg_white);

		textColorGray = ContextCompat.getColor(getContext(), R.color.text_black_3);

		textColorBlue = ContextCompat.getColor(getContext(), R.color.text_blue_1);

		splitLineColor = ContextCompat.getColor(getContext(), R.color.bg_gray_1);

		//初始化滑动控制器
		scroller = new Scroller(getContext());

		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			// A reusable probe; each tap sets it to a point, since indexOf needs an ItemLoc to
			// compare.
			private ItemLoc itemLoc = new ItemLoc(0, 0, 0, 0, null);

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				itemLoc.setLoc(e.getX(), e.getY(), e.getX(), e.getY());
				// ArrayList.indexOf calls probe.equals(entry), so ItemLoc.equals checks whether
				// the tap point lies strictly inside the entry's rectangle shifted by offsetY; the
				// first row that contains it wins.
				int i = itemLocs.indexOf(itemLoc);
				if (i >= 0) {
					if (onLeftItemClickListener != null) {
						onLeftItemClickListener.onItemClick(i, itemLocs.get(i).personInfo);
					}
				}
				return super.onSingleTapUp(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Columns that fit the width stay put (maxOffsetX is then 0); rows taller than the
				// view still scroll.
				if (titleBmp != null) {
					offsetX -= distanceX;
					// Example: view width 1080, name column 150, header 2000 wide gives 1080 - 150
					// - 1 - 2000 = -1071, so offsetX is held between -1071 and 0.
					int maxOffsetX = Math.min(0, getWidth() - uNameItemWidth - SPLIT_LINE_SIZE - titleBmp.getWidth());
					if (offsetX < maxOffsetX) {
						offsetX = maxOffsetX;
					} else if (offsetX > 0) {
						offsetX = 0;
					}
					// Rows move only when their total height exceeds the space under the header.
					if (leftHeight > 0 && (getHeight() - titleBmp.getHeight() < leftHeight)) {
						offsetY -= distanceY;
						// Example: view height 1000, header 100, rows 1500 tall gives 1000 - 100 -
						// 1500 = -600, so offsetY is held between -600 and 0.
						int maxOffsetY = getHeight() - titleBmp.getHeight() - leftHeight;
						if (offsetY < maxOffsetY) {
							offsetY = maxOffsetY;
						} else if (offsetY > 0) {
							offsetY = 0;
						}
					} else {
						offsetY = 0;
					}
				} else {
					// No header bitmap means nothing to scroll, so both offsets are reset.
					offsetX = 0;
					offsetY = 0;
				}
				invalidate();
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (titleBmp != null) {
					isScrollX = false;//重置X轴滑动极限标记
					isScrollY = false;//重置y轴滑动极限标记
					lastFlingX = 0;
					lastFlingY = 0;
					// The fling starts from 0,0 with a fifth of the gesture velocity and no
					// bounds; clamping is done frame by frame in computeScroll against the same
					// limits as onScroll.
					scroller.fling(0, 0, Math.round(velocityX / 5), Math.round(velocityY / 5), Integer.MIN_VALUE, Integer.MAX_VALUE,
							Integer.MIN_VALUE, Integer.MAX_VALUE);
					// Invalidating starts the draw cycle, which calls computeScroll to advance the
					// fling.
					invalidate();
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
	}

	/**
	 * Called by the framework on each draw; titleBmp is read without a null check because a fling
	 * only starts when it is non-null and resetView aborts the scroller before clearing it.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		//判断Scroller是否执行完毕：
		if (scroller.computeScrollOffset()) {
			//如果没有达到滑动极限，则进行X滑动动作
			if (!isScrollX) {

				// getCurrX is the distance travelled since the fling began, so each frame adds the
				// step since the last one. Each axis is clamped to the same limits as onScroll. Once
				// an axis reaches an edge, its flag freezes that axis for the rest of the fling.
				offsetX += scroller.getCurrX() - lastFlingX;
				// Same limit as in onScroll; change both together or drags and flings will stop at
				// different edges.
				int maxOffsetX = Math.min(0, getWidth() - uNameItemWidth - SPLIT_LINE_SIZE - titleBmp.getWidth());
				if (offsetX < maxOffsetX) {
					offsetX = maxOffsetX;
					isScrollX = true;
				} else if (offsetX > 0) {
					offsetX = 0;
					isScrollX = true;
				}
			}
			// When the rows fit vertically the Y axis is frozen at once, so the fling ends as soon
			// as X reaches an edge.
			if (!isScrollY) {
				if (leftHeight > 0 && (getHeight() - titleBmp.getHeight() < leftHeight)) {
					offsetY += scroller.getCurrY() - lastFlingY;
					int maxOffsetY = getHeight() - titleBmp.getHeight() - leftHeight;
					if (offsetY < maxOffsetY) {
						offsetY = maxOffsetY;
						isScrollY = true;
					} else if (offsetY > 0) {
						offsetY = 0;
						isScrollY = true;
					}
				} else {
					offsetY = 0;
					isScrollY = true;
				}
			}
			// Recorded even for a frozen axis so the next frame's step is measured from the
			// current scroller position.
			lastFlingX = scroller.getCurrX();
			lastFlingY = scroller.getCurrY();
			if (isScrollX && isScrollY) {
				scroller.abortAnimation();//强行终止Scroller
			}
			// Asks for the next frame; the loop ends when computeScrollOffset reports the fling
			// finished or it was aborted.
			invalidate();
		}
	}

	/**
	 * 绘制Bitmap
	 *
	 * @param calc       每月的考勤记录
	 * @param todayMills 当日时间-毫秒时间戳
	 */
	private synchronized void drawBitmap(List<PersonInfo> calc, long todayMills) {
		// Runs on a worker thread under the view lock; everything from the previous build is reset
		// or recycled first, so an empty or null list leaves no rows, only the message to the
		// handler.
		offsetX = 0;
		offsetY = 0;
		leftHeight = 0;
		itemLocs.clear();
		for (int i = 0; i < leftBmps.size(); i++) {
			leftBmps.get(i).recycle();
		}
		leftBmps.clear();
		for (int i = 0; i < contentBmps.size(); i++) {
			contentBmps.get(i).recycle();
		}
		contentBmps.clear();
		if (calc != null && calc.size() > 0) {
			// Adding a month, moving to day 1 and stepping back a day lands on the last day of the
			// month containing todayMills; in a 30-day month mDay is 30.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(todayMills);
			c.add(Calendar.MONTH, 1);//后移一个月
			c.set(Calendar.DAY_OF_MONTH, 1);//日期设为当月1日
			c.add(Calendar.DAY_OF_MONTH, -1);//日期向前一天，即为当月最后一天
			int mDay = c.get(Calendar.DAY_OF_MONTH);//获取当月的天数

			int itemWidth = zaobanBmap.getWidth() + ITEM_PADDING_LEFT * 2;//日期列宽度等于图标宽+左右对称的内边框
			// Each person's row is two of these cells, upper and lower, joined by one pixel, so a
			// row is itemHeight * 2 + 1 tall; each cell fits two icons with padding above, between
			// and below.
			int itemHeight = zaobanBmap.getHeight() * 2 + ITEM_PADDING_TOP * 3;//单个班次格高度，每人占上下两格

			//内容宽度 = （天数 + 4个统计列） * 列宽度 + 列间分割线总宽度
			int contentWidth = (mDay + 2 + 2) * itemWidth + (mDay + 2 + 2 - 1) * SPLIT_LINE_SIZE;

			//根据分辨率算出标题栏高度
			int headerHeight = TITLE_TEXT_SIZE * 3 + TEXT_LINE_SPACE * 2 + ITEM_PADDING_LEFT * 2 + SPLIT_LINE_SIZE;

			//回收标题栏图片
			if (titleBmp != null) {
				titleBmp.recycle();
			}
			//重新创建标题栏图
			titleBmp = Bitmap.createBitmap(contentWidth, headerHeight, Bitmap.Config.ARGB_8888);
			//画布指向标题栏图片
			bgCanvas.setBitmap(titleBmp);
			//染背景色
			bgCanvas.drawColor(bgWhiteColor);
			//set文字大小
			mPaint.setTextSize(TITLE_TEXT_SIZE);
			mPaint.setColor(textColorGray);

			//计算画字的起始位置
			int noW = (int) mPaint.measureText("实");
			// Centers one character in column 0; the other single-character labels reuse it,
			// shifted by whole columns.
			int startX = itemWidth / 2 - noW / 2;
			float startY = ITEM_PADDING_LEFT + TITLE_TEXT_SIZE;
			bgCanvas.drawText("实", startX, startY, mPaint);
			bgCanvas.drawText("出", startX, startY + TITLE_TEXT_SIZE + TEXT_LINE_SPACE, mPaint);
			bgCanvas.drawText("勤", startX, startY + TITLE_TEXT_SIZE * 2 + TEXT_LINE_SPACE * 2, mPaint);
			// The other summary headers use the second and third text lines, leaving the first
			// line empty.
			bgCanvas.drawText("年", startX + itemWidth + SPLIT_LINE_SIZE, startY + TITLE_TEXT_SIZE + TEXT_LINE_SPACE, mPaint);
			bgCanvas.drawText("休", startX + itemWidth + SPLIT_LINE_SIZE, startY + TITLE_TEXT_SIZE * 2 + TEXT_LINE_SPACE * 2, mPaint);
			bgCanvas.drawText("加", startX + itemWidth * 2 + SPLIT_LINE_SIZE * 2, startY + TITLE_TEXT_SIZE + TEXT_LINE_SPACE, mPaint);
			bgCanvas.drawText("班", startX + itemWidth * 2 + SPLIT_LINE_SIZE * 2, startY + TITLE_TEXT_SIZE * 2 + TEXT_LINE_SPACE * 2, mPaint);
			bgCanvas.drawText("出", startX + itemWidth * 3 + SPLIT_LINE_SIZE * 3, startY + TITLE_TEXT_SIZE + TEXT_LINE_SPACE, mPaint);
			bgCanvas.drawText("差", startX + itemWidth * 3 + SPLIT_LINE_SIZE * 3, startY + TITLE_TEXT_SIZE * 2 + TEXT_LINE_SPACE * 2, mPaint);

			// Day i sits in column i + 3, after the four summary columns; each day number is
			// centered by its own width because one- and two-digit numbers differ.
			for (int i = 1; i <= mDay; i++) {
				String d = String.valueOf(i);
				int dW = (int) mPaint.measureText(d);
				bgCanvas.drawText(d, itemWidth / 2 - dW / 2 + itemWidth * (i + 3) + SPLIT_LINE_SIZE * (i + 3), startY + TITLE_TEXT_SIZE + TEXT_LINE_SPACE, mPaint);
				bgCanvas.drawText("号", startX + itemWidth * (i + 3) + SPLIT_LINE_SIZE * (i + 3), startY + TITLE_TEXT_SIZE * 2 + TEXT_LINE_SPACE * 2, mPaint);
			}

			//set分割线
			mPaint.setColor(splitLineColor);
			//绘制标题栏底部分割线
			bgCanvas.drawLine(0, titleBmp.getHeight() - 1, titleBmp.getWidth(), titleBmp.getHeight() - 1, mPaint);

			//画内容
			//声明每次画布画一页，每页包含10个数据
			int totalDrawTimes = calc.size() % 10 == 0 ? (calc.size() / 10) : calc.size() / 10 + 1;
			for (int i = 1; i <= totalDrawTimes; i++) {
				// All pages hold ten people except a partial last one: with 23 people page 3 gets
				// 23 % 10 = 3, while with 20 people page 2 has 20 < 20 false and keeps 10.
				int dataCount = calc.size() < 10 * i ? calc.size() % 10 : 10;
				//创建左侧列表位图对象
				Bitmap leftBmp = Bitmap.createBitmap(uNameItemWidth + SPLIT_LINE_SIZE, (itemHeight * 2 + 1) * dataCount + SPLIT_LINE_SIZE * dataCount, Bitmap.Config.ARGB_8888);//总高度加上分割线高度
				bgCanvas.setBitmap(leftBmp);
				bgCanvas.drawColor(bgWhiteColor);

				//画分割线
				mPaint.setColor(splitLineColor);

				//画列表右侧分割线
				bgCanvas.drawLine(leftBmp.getWidth() - 1, 0, leftBmp.getWidth() - 1, leftBmp.getHeight(), mPaint);

				// The name block is centered on the row's middle; the link text below the name
				// sits at the bottom baseline and the name sits TITLE_TEXT_SIZE + TEXT_LINE_SPACE
				// above it.
				int nameTopY = (itemHeight * 2 + 1) / 2;//单人行高度的一半
				int nameGoodSizeY = nameTopY + (USER_NAME_SIZE + TEXT_LINE_SPACE + TITLE_TEXT_SIZE) / 2;//单行姓名时文本块居中后的底部基线
				int nameLongSizeY = nameTopY + (USER_NAME_SIZE * 2 + TEXT_LINE_SPACE + TITLE_TEXT_SIZE) / 2;//双行姓名时文本块居中后的底部基线

				mPaint.setTextSize(SMALL_TEXT_SIZE);
				int chaKanMinXiX = (int) (uNameItemWidth / 2 - mPaint.measureText("查看明细") / 2);

				for (int j = 0; j < dataCount; j++) {
					mPaint.setTextSize(USER_NAME_SIZE);
					mPaint.setColor(textColorGray);
					// Index into the full list: page (i - 1) holds people 10 * (i - 1) through 10
					// * (i - 1) + 9.
					int j1 = 10 * (i - 1) + j;
					// Null or up to four characters fits on one line; null is drawn as empty text.
					if (calc.get(j1).getTrueName() == null || calc.get(j1).getTrueName().length() <= 4) {
						String trueName = calc.get(j1).getTrueName() == null ? "" : calc.get(j1).getTrueName();
						int nameStartX = (int) (uNameItemWidth / 2 - mPaint.measureText(trueName) / 2);
						float nameStartY = nameGoodSizeY + (itemHeight * 2 + 1) * j + SPLIT_LINE_SIZE * j;
						bgCanvas.drawText(trueName, nameStartX, nameStartY - TITLE_TEXT_SIZE - TEXT_LINE_SPACE, mPaint);
						mPaint.setTextSize(SMALL_TEXT_SIZE);
						mPaint.setColor(textColorBlue);
						bgCanvas.drawText("查看明细", chaKanMinXiX, nameStartY, mPaint);
					} else {
						// Both lines start at the x that centers a four-character sample, so they
						// are left-aligned with each other.
						int nameStartX = (int) (uNameItemWidth / 2 - mPaint.measureText("超长姓名") / 2);
						float nameStartY = nameLongSizeY + (itemHeight * 2 + 1) * j + SPLIT_LINE_SIZE * j;
						bgCanvas.drawText(calc.get(j1).getTrueName().substring(0, 4), nameStartX, nameStartY - USER_NAME_SIZE - TITLE_TEXT_SIZE - TEXT_LINE_SPACE, mPaint);
						String xingMing = calc.get(j1).getTrueName();
						// Example: a ten-character name shows characters 1–4, then 5–7 followed by
						// an ellipsis; an eight-character name shows 1–4, then 5–8.
						if (xingMing.length() > 8) {
							xingMing = xingMing.substring(4, 7) + "…";
						} else {
							xingMing = xingMing.substring(4);
						}
						bgCanvas.drawText(xingMing, nameStartX, nameStartY - TITLE_TEXT_SIZE - TEXT_LINE_SPACE, mPaint);
						mPaint.setTextSize(SMALL_TEXT_SIZE);
						mPaint.setColor(textColorBlue);
						bgCanvas.drawText("查看明细", chaKanMinXiX, nameStartY, mPaint);
					}
					mPaint.setColor(splitLineColor);
					// Row j covers rowHeight * j + j up to rowHeight * (j + 1) + j, and its
					// separator is the next pixel.
					bgCanvas.drawLine(0, (itemHeight * 2 + 1) * (j + 1) + SPLIT_LINE_SIZE * j, leftBmp.getWidth(), (itemHeight * 2 + 1) * (j + 1) + SPLIT_LINE_SIZE * j, mPaint);
					// The rectangle is in whole-table coordinates, below the header and counted
					// over every page with j1, before any scrolling; equals applies offsetY at tap
					// time.
					ItemLoc loc = new ItemLoc(0, (itemHeight * 2 + 1) * j1 + j1 * SPLIT_LINE_SIZE + titleBmp.getHeight(), leftBmp.getWidth(), (j1 + 1) * (itemHeight * 2 + 1) + j1 * SPLIT_LINE_SIZE + 1 + titleBmp.getHeight(), calc.get(j1));
					itemLocs.add(loc);
				}
				// Left pages and content pages are the same height, so this total also measures
				// the content.
				leftHeight += leftBmp.getHeight();
				leftBmps.add(leftBmp);
			}
			//创建内容界面
			for (int i = 1; i <= totalDrawTimes; i++) {
				int dataCount = calc.size() < 10 * i ? calc.size() % 10 : 10;
				//创建内容位图对象
				Bitmap contentBmp = Bitmap.createBitmap(contentWidth, (itemHeight * 2 + 1) * dataCount + SPLIT_LINE_SIZE * dataCount, Bitmap.Config.ARGB_8888);//总高度加上分割线高度
				bgCanvas.setBitmap(contentBmp);
				bgCanvas.drawColor(bgWhiteColor);

				//画分割线
				mPaint.setColor(splitLineColor);
				//画实到分割线
				bgCanvas.drawLine(itemWidth, 0, itemWidth, contentBmp.getHeight(), mPaint);
				//画年休分割线
				bgCanvas.drawLine(itemWidth * 2 + SPLIT_LINE_SIZE, 0, itemWidth * 2 + SPLIT_LINE_SIZE, contentBmp.getHeight(), mPaint);
				//画加班分割线
				bgCanvas.drawLine(itemWidth * 3 + SPLIT_LINE_SIZE * 2, 0, itemWidth * 3 + SPLIT_LINE_SIZE * 2, contentBmp.getHeight(), mPaint);
				//画出差分割线
				bgCanvas.drawLine(itemWidth * 4 + SPLIT_LINE_SIZE * 3, 0, itemWidth * 4 + SPLIT_LINE_SIZE * 3, contentBmp.getHeight(), mPaint);


				// Reused for every day cell; they hold references to the shared icon bitmaps.
				List<Bitmap> upItems = new ArrayList<>();
				List<Bitmap> downItems = new ArrayList<>();

				// Day separators span the whole page height, so they are drawn only while the
				// first person on the page is processed.
				boolean drawDayLines = true;
				for (int j = 0; j < dataCount; j++) {
					int j1 = 10 * (i - 1) + j;

					int baseY = (itemHeight * 2 + 1) * j + (itemHeight * 2 + 1) / 2 + USER_NAME_SIZE / 2;
					mPaint.setColor(textColorGray);
					// The paint still has SMALL_TEXT_SIZE from the last name drawn on the
					// name-column pages, so the summary values are measured and drawn at that
					// size.
					int whCiShu = (int) (itemWidth / 2 - mPaint.measureText(calc.get(j1).getCount()) / 2);
					bgCanvas.drawText(calc.get(j1).getCount(), whCiShu, baseY, mPaint);
					int nianXiuTianShu = (int) (itemWidth / 2 - mPaint.measureText(calc.get(j1).getAnnualLeave()) / 2);
					bgCanvas.drawText(calc.get(j1).getAnnualLeave(), nianXiuTianShu + itemWidth + SPLIT_LINE_SIZE, baseY, mPaint);
					int jiaBanXiaoShi = (int) (itemWidth / 2 - mPaint.measureText(calc.get(j1).getOvertime()) / 2);
					bgCanvas.drawText(calc.get(j1).getOvertime(), jiaBanXiaoShi + itemWidth * 2 + SPLIT_LINE_SIZE * 2, baseY, mPaint);
					int chuChaTianShu = (int) (itemWidth / 2 - mPaint.measureText(calc.get(j1).getBusinessTravel()) / 2);
					bgCanvas.drawText(calc.get(j1).getBusinessTravel(), chuChaTianShu + itemWidth * 3 + SPLIT_LINE_SIZE * 3, baseY, mPaint);

					mPaint.setColor(splitLineColor);
					// The line between a person's upper and lower cells, drawn only across the day
					// columns.
					int bottom = (itemHeight * 2 + 1) * j + (itemHeight * 2 + 1) / 2 + SPLIT_LINE_SIZE * j;
					bgCanvas.drawLine(itemWidth * 4 + SPLIT_LINE_SIZE * 3 + SPLIT_LINE_SIZE, bottom, contentBmp.getWidth(), bottom, mPaint);

					for (int i1 = 1; i1 <= mDay; i1++) {
						if (drawDayLines) {//画日期列分割线，只需画一遍
							// Separator after day i1, which sits in column i1 + 3: x = itemWidth *
							// (i1 + 4) + (i1 + 3).
							bgCanvas.drawLine(itemWidth * (i1 + 4) + SPLIT_LINE_SIZE * (i1 + 3), 0, itemWidth * (i1 + 4) + SPLIT_LINE_SIZE * (i1 + 3), contentBmp.getHeight(), mPaint);
						}

						//考勤数据
						TimeItemList list = calc.get(j1).getItemListMap().get(String.valueOf(i1));
						if (list != null) {
							upItems.clear();
							downItems.clear();
							for (int k = 0; k < list.getScheduleItemList().size(); k++) {
								// Type "2" goes in the lower cell and any other type in the upper
								// one; status "1" shows that half's shift icon, any other status
								// is passed to getIcon.
								if ("2".equals(list.getScheduleItemList().get(k).getType())) {//下部分上下班
									if ("1".equals(list.getScheduleItemList().get(k).getStatus())) {
										downItems.add(wanbanBmap);
									} else {
										downItems.add(getIcon(list.getScheduleItemList().get(k).getStatus()));
									}
								} else {//上部分上下班
									if ("1".equals(list.getScheduleItemList().get(k).getStatus())) {
										upItems.add(zaobanBmap);
									} else {
										upItems.add(getIcon(list.getScheduleItemList().get(k).getStatus()));
									}
								}
							}

							int diniu_top = (itemHeight * 2 + 1) * j + SPLIT_LINE_SIZE * j;//单项的高度为2项一栏，加分割线
							// Example: itemHeight 50 gives a row of 101; for the first person
							// diniu_bot is 50, the upper cell starts at 50 - 50 = 0 and the lower
							// one at 51.
							int diniu_bot = diniu_top + (itemHeight * 2 + 1) / 2;//底部的y是高度的一半
							//画图标
							if (downItems.size() > 0) {//此时有下项目
								// Two or more entries are stacked from the top with padding; only
								// the first two are drawn.
								if (downItems.size() > 1) {//两个上下班的，就不上下居中了
									int start_x = itemWidth / 2 - downItems.get(0).getWidth() / 2;
									int start_y = ITEM_PADDING_TOP;
									bgCanvas.drawBitmap(downItems.get(0), itemWidth * (i1 + 3) + (SPLIT_LINE_SIZE * (i1 + 2)) + start_x, diniu_bot + 1 + start_y, null);
									start_x = itemWidth / 2 - downItems.get(1).getWidth() / 2;
									start_y = downItems.get(0).getHeight() + ITEM_PADDING_TOP * 2;
									bgCanvas.drawBitmap(downItems.get(1), itemWidth * (i1 + 3) + (SPLIT_LINE_SIZE * (i1 + 2)) + start_x, diniu_bot + 1 + start_y, null);
								} else {//只有一个
									int start_x = itemWidth / 2 - downItems.get(0).getWidth() / 2;
									// A single icon is centered vertically in its cell.
									int start_y = itemHeight / 2 - downItems.get(0).getHeight() / 2;
									bgCanvas.drawBitmap(downItems.get(0), itemWidth * (i1 + 3) + (SPLIT_LINE_SIZE * (i1 + 2)) + start_x, diniu_bot + 1 + start_y, null);
								}
							}
							if (upItems.size() > 0) {
								if (upItems.size() > 1) {//两个上下班的，就不上下居中了
									int start_x = itemWidth / 2 - upItems.get(0).getWidth() / 2;
									int start_y = ITEM_PADDING_TOP;
									bgCanvas.drawBitmap(upItems.get(0), itemWidth * (i1 + 3) + (SPLIT_LINE_SIZE * (i1 + 2)) + start_x, diniu_bot - itemHeight + start_y, null);
									start_x = itemWidth / 2 - upItems.get(1).getWidth() / 2;
									start_y = upItems.get(0).getHeight() + ITEM_PADDING_TOP * 2;
									bgCanvas.drawBitmap(upItems.get(1), itemWidth * (i1 + 3) + (SPLIT_LINE_SIZE * (i1 + 2)) + start_x, diniu_bot - itemHeight + start_y, null);
								} else {//只有一个
									int start_x = itemWidth / 2 - upItems.get(0).getWidth() / 2;
									int start_y = itemHeight / 2 - upItems.get(0).getHeight() / 2;
									bgCanvas.drawBitmap(upItems.get(0), itemWidth * (i1 + 3) + (SPLIT_LINE_SIZE * (i1 + 2)) + start_x, diniu_bot - itemHeight + start_y, null);
								}
							}
						}
					}
					drawDayLines = false;
					//绘制行间的分割线
					bgCanvas.drawLine(0, (itemHeight * 2 + 1) * (j + 1) + SPLIT_LINE_SIZE * j, contentBmp.getWidth(), (itemHeight * 2 + 1) * (j + 1) + SPLIT_LINE_SIZE * j, mPaint);
				}
				contentBmps.add(contentBmp);
			}
		}

		// Sent even when there is no data, so the view redraws and the listener hears of it either
		// way.
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Draws in order content, name column, header, corner, so each later layer covers what scrolls
	 * beneath it: names cover content moved left, the header covers rows moved up.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//如果标题栏图对象为空，则无需继续绘制
		if (titleBmp == null) {
			return;
		}

		int startY = 0;
		if (leftBmps.size() > 0 && contentBmps.size() > 0) {
			for (int i = 0; i < contentBmps.size(); i++) {
				//画内容
				canvas.drawBitmap(contentBmps.get(i), uNameItemWidth + SPLIT_LINE_SIZE + offsetX, titleBmp.getHeight() + startY + offsetY, null);
				startY += contentBmps.get(i).getHeight();
			}
		}
		startY = 0;
		for (int i = 0; i < leftBmps.size(); i++) {
			//画左侧列表
			canvas.drawBitmap(leftBmps.get(i), 0, titleBmp.getHeight() + startY + offsetY, null);
			startY += leftBmps.get(i).getHeight();
		}
		//画标题栏
		canvas.drawBitmap(titleBmp, uNameItemWidth + SPLIT_LINE_SIZE + offsetX, 0, null);

		mPaint.setColor(bgWhiteColor);
		//染白左侧上边距背景
		canvas.drawRect(0, 0, uNameItemWidth + SPLIT_LINE_SIZE, titleBmp.getHeight(), mPaint);
		//画左侧上边的分割线
		mPaint.setColor(splitLineColor);
		canvas.drawLine(0, titleBmp.getHeight() - 1, uNameItemWidth + SPLIT_LINE_SIZE, titleBmp.getHeight() - 1, mPaint);


	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Always consuming the event keeps the whole gesture coming to this view, so the detector
		// sees drags and flings.
		return true;
	}

	private Bitmap getIcon(String status) {
		Bitmap temp = null;
		// "3" maps to kgBmap, "4" to nianxiuBmap, and any other status to chidaoBmap.
		switch (status) {
			case "3":
				temp = kgBmap;
				break;
			case "4":
				temp = nianxiuBmap;
				break;
			default:
				temp = chidaoBmap;
				break;
		}
		return temp;
	}

	/**
	 * 回收Bitmap对象
	 */
	public synchronized void resetView() {
		// Stopped first so computeScroll no longer reads titleBmp once it is cleared below.
		scroller.abortAnimation();
		if (titleBmp != null) {
			titleBmp.recycle();
			// A null header makes onDraw draw nothing and makes the gesture handlers keep the
			// offsets at 0.
			titleBmp = null;
		}
		for (int i = 0; i < leftBmps.size(); i++) {
			leftBmps.get(i).recycle();
		}
		leftBmps.clear();
		for (int i = 0; i < contentBmps.size(); i++) {
			contentBmps.get(i).recycle();
		}
		contentBmps.clear();
		offsetX = 0;
		offsetY = 0;
		invalidate();
	}

	/**
	 * The bitmaps are built off the main thread. The result appears later through the Handler, and
	 * OnDrawSuccessListener is called once drawing is done. A build, a draw and a reset lock the
	 * view, so none of them sees the bitmaps, lists or paint halfway through another.
	 */
	public void setData(List<PersonInfo> calc, long todayMills) {
		// Each call starts its own thread; builds queue on the view lock in whatever order their
		// threads take it, and the last to finish determines what is shown.
		new Thread(new DrawBmpThread(calc, todayMills)).start();
	}

	/**
	 * Holds the arguments for the worker thread; the list reference is kept as given, so it must
	 * not change while a build runs.
	 */
	private class DrawBmpThread implements Runnable {
		private List<PersonInfo> personInfos;
		private long timeInMillis;

		public DrawBmpThread(List<PersonInfo> personInfos, long timeInMillis) {
			this.personInfos = personInfos;
			this.timeInMillis = timeInMillis;
		}

		@Override
		public void run() {
			drawBitmap(personInfos, timeInMillis);
		}
	}

	/**
	 * A person's name-column rectangle in table coordinates before scrolling; the same class also
	 * serves as the point probe for taps.
	 */
	private class ItemLoc {
		public float l;
		public float t;
		public float r;
		public float b;
		public PersonInfo personInfo;

		public ItemLoc(float l, float t, float r, float b, PersonInfo personInfo) {
			this.l = l;
			this.t = t;
			this.r = r;
			this.b = b;
			this.personInfo = personInfo;
		}

		public void setLoc(float l, float t, float r, float b) {
			this.l = l;
			this.t = t;
			this.r = r;
			this.b = b;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ItemLoc itemLoc = (ItemLoc) o;

			// Containment test with the probe as this and the stored row as the argument; the
			// argument's top and bottom are shifted by offsetY while x is not shifted, because the
			// name column never scrolls sideways.
			if (this.l > itemLoc.l && this.t > itemLoc.t + offsetY && this.r < itemLoc.r && this.b < itemLoc.b + offsetY)
				return true;

			return false;
		}

		@Override
		public int hashCode() {
			int result = (l != +0.0f ? Float.floatToIntBits(l) : 0);
			result = 31 * result + (t != +0.0f ? Float.floatToIntBits(t) : 0);
			result = 31 * result + (r != +0.0f ? Float.floatToIntBits(r) : 0);
			result = 31 * result + (b != +0.0f ? Float.floatToIntBits(b) : 0);
			return result;
		}
	}

	public void setOnDrawSuccessListener(OnDrawSuccessListener onDrawSuccessListener) {
		this.onDrawSuccessListener = onDrawSuccessListener;
	}

	/**
	 * The listener's position is the index in the list last passed to setData, and it is called on
	 * the thread handling touch events.
	 */
	public void setOnLeftItemClickListener(OnLeftItemClickListener onLeftItemClickListener) {
		this.onLeftItemClickListener = onLeftItemClickListener;
	}

	public interface OnDrawSuccessListener {
		void onDrawSuccess();
	}

	public interface OnLeftItemClickListener {
		void onItemClick(int position, PersonInfo personInfo);
	}
}
