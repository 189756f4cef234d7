/*
 * Abstract ScrollView that lays out one handwriting cell for each character of a commitment text
 * in rows of a computed column count. It draws grid lines, faint character hints and a delete icon
 * for each cell beneath the cells, and merges every cell's strokes into a single result bitmap.
 * setup runs from the constructor. It sizes cells from the screen width and the layout height,
 * then either reuses the CellList saved in ConfigManager, when its Cid matches and a bitmap buffer
 * exists, or builds a new one. markWriting and markRecognizing scan the GridCell flags to pick the
 * next cell and post a bubble on the UI thread. saveHint stores the CellList for later reuse.
 */
package cn.org.bjca.anysign.android.api.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.DipAdjustable;
import cn.org.bjca.anysign.android.api.core.UI.Interface.DrawTool.ToolMode;
import cn.org.bjca.anysign.android.api.core.UI.Interface.GridActions;
import cn.org.bjca.anysign.android.api.core.UI.SignatureView2;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.SignDialogAttribute;

import java.util.ArrayList;
import java.util.List;

public abstract class GridSignView extends ScrollView 
	implements GridActions, DipAdjustable {
	
	/**
	 * Starting value only; adjustViewDip replaces it with a third of the layout height.
	 */
	private int gridHeight = AnySignBuild.DEFAULT_GRID_SIGN_GRID_HEIGHT;

	/**
	 * Starting value only; adjustViewDip replaces it with a third of the screen width minus both
	 * side paddings.
	 */
	private int gridWidth  = AnySignBuild.DEFAULT_GRID_SIGN_GRID_WIDTH;
	
	/**
	 * Width of the delete icon and its inset from a cell's right edge, reset by adjustViewDip to a
	 * seventh of the cell width.
	 */
	public int marginX  = 30;
	
	/**
	 * Height of the delete icon, reset by adjustViewDip to a seventh of the cell height.
	 */
	public int marginY  = 30;

	//签名框起始位置相对边沿的偏移
	private int sidePadding = 100;
	//文字绘制时左边沿x
	private int textX = (int)(0.356 * gridWidth);
	
	//文字绘制时下边沿y
	private int textY = (int)(0.356 * gridHeight);
	
	private int penWidth = 1;
	
	private int textStrokeWidth = 4;
	
	/**
	 * Scales 60 by the default grid width relative to 225 and caps the result at 60; a default
	 * width of 225 gives exactly 60.
	 */
	private int textSize = Math.min(60, (int)(60.0f * AnySignBuild.DEFAULT_GRID_SIGN_GRID_WIDTH / 225.0f));
	
	private final String commitment;
	
	//页面框体
	private final ViewGroup.LayoutParams layoutParams;
	
	/**
	 * Replaced in applyWidth by the number of whole cells that fit in the layout width.
	 */
	private int columns = 5;
	
	/**
	 * Scratch rectangle shared by isCellVisible and the cells' touch listeners.
	 */
	private final Rect visibleRect = new Rect();
	
	/**
	 * After setup it holds the empty area at the end of the last row, and each cell receives it
	 * through setSignRect.
	 */
	private final RectF cellBounds = new RectF();
	
	/**
	 * Scratch pair in which index 0 is the row (later the y pixel) and index 1 is the column
	 * (later the x pixel).
	 */
	private int [] cellCoords = new int[2];
	
	/**
	 * Static so that every GridCell can return it; it is rebuilt each time adjustViewDip runs.
	 */
	private static Bitmap deleteBitmap;
	
	private static Bitmap deletePressedBitmap;
	
	//格子
	private CellList cellGroup;
	
	//	游标
	private int focusIndex = -1;
	
	//框体总宽度，=子框体宽度*列数
	private int totalWidth;
	
	//框体总高度，=子框体高度*行数
	private int totalHeight;
	
	//显示行数
	private int rows;

	//显示列数
	private int visibleColumns = 5;
	
	//最后一行空缺格子数
	private int emptyCells;
	
	//配置管理器，获取回写数据、图片资源
	private final ConfigManager configManager;
		
	//格子
	private List<SignatureView2> cells = new ArrayList<SignatureView2>();
	
	private Context context;
	
	/**
	 * Stays false until setup has built cellGroup and the paints, so onDraw cannot use them
	 * earlier.
	 */
	private boolean initialized = false;

	private boolean touching = false;
	
	public abstract void refresh();
	
	//按下、抬起事件追踪
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only tracks the pressed state and consumes every event without calling super, so this
		// view never scrolls by touch, only through the scroll methods.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touching = true;
		}else if(event.getActionMasked() == MotionEvent.ACTION_UP){
			touching = false;
		}
		return true;
	}
	
	//处于按下状态
	public boolean isTouching(){		
		return touching;
	}

	/**
	 * Never takes events away from the child cells, so strokes always reach the SignatureView2
	 * under the finger.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev){
		return false;
	}
	
	//线条画笔
	private Paint linePaint;
	
	//字体画笔
	private Paint textPaint;

	private SignDialogAttribute dialogAttribute;
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (initialized) {
			// Drawn in onDraw, before the children are drawn, so the cells' strokes appear above
			// the lines, hints and delete icons.
			drawGrid(canvas);
			drawLabels(canvas);
		}
		super.onDraw(canvas);
	}
	
	private boolean eraseMode;
	
	//结果位图
	private Bitmap resultBitmap;
	
	public GridSignView(Context context, ViewGroup.LayoutParams layoutParams, ConfigManager configManager, 
			int sideMargin, SignDialogAttribute dGridAttribute) {
		super(context);
		// All fields that setup reads are assigned first, because setup runs inside the
		// constructor.
		this.commitment = dGridAttribute.commitment;
		this.configManager = configManager;
		this.context = context;
		this.layoutParams = layoutParams;
		sidePadding = sideMargin;
		dialogAttribute = dGridAttribute;
		setup(layoutParams, dGridAttribute);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When both sizes are positive, they override whatever the ScrollView measured.
		if(layoutParams.height > 0 && layoutParams.width > 0){
			setMeasuredDimension(layoutParams.width, layoutParams.height);
		}
	}

	/**
	 * Order matters: paramsHeight must be set before adjustViewDip divides it by 3, and
	 * adjustViewDip must come before applyWidth, which divides by the final gridWidth.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void setup(ViewGroup.LayoutParams layoutParams, SignDialogAttribute dGridAttribute) {
		//首先动态调整格子宽高
		paramsHeight = layoutParams.height;
		adjustViewDip();
		//根据布局宽度设置每行格子数
		applyWidth(layoutParams);
		setLayoutParams(layoutParams);
		// 计算格子的宽，高，每格之间的边距以及总的宽度，高度
		int cellWidth = gridWidth;
		int cellHeight = gridHeight;	
		ConfigManager config = configManager;
		Object buffer = config.getHintSerial();
		
		final RectF cellBounds = this.cellBounds;
		final SignDialogAttribute grid = dGridAttribute; 
		final ConfigManager configManger = this.configManager;
		Bitmap bitmap = configManager.getBitmapBuffer();
		cellGroup = (CellList)buffer;
		//复用前先比对签名域Cid是否一致
		if(null != cellGroup && cellGroup.offsetX == grid.Cid 
				&& null != bitmap){
			CellList saved = cellGroup;
			cellGroup = new CellList(commitment);
			cellGroup.cells = saved.cells;
			cellGroup.offsetX = saved.offsetX;
			cellGroup.layoutCells();
		}
		else{
			cellGroup = new CellList(commitment);
			//首次加载时清空原bitmap
			configManger.setBitmapBuffer(null);
			cellGroup.offsetX = grid.Cid;
		}
		int amount = cellGroup.size();
		//框体宽度先设置为每行格子数*单格宽度
		totalWidth = cellWidth * columns;
		rows = 0;
		// Rounds up, so 7 characters in 3 columns give 3 rows and emptyCells = 3 * 3 - 7 = 2.
		if(amount % columns == 0){
			rows = amount / columns;
		}else{
			rows = amount / columns + 1;
		}
		//总高度由格子数量决定
		totalHeight = cellHeight * rows;
		//最后一行空缺格子数
		emptyCells = columns * rows - amount;
		cellBounds.right = totalWidth;
		cellBounds.bottom = totalHeight;
		cellBounds.top = cellBounds.bottom - cellHeight;
		// With 3 columns and 2 empty cells, left = 3w - 2w = w, so the rectangle covers the last
		// two slots of the bottom row.
		cellBounds.left = cellBounds.right - emptyCells * cellWidth;
			
		LinearLayout outter = new LinearLayout(context);
		outter.setOrientation(LinearLayout.VERTICAL);
			
		//背景绘制
		for(int i = 0; i < rows; i++){
			LinearLayout inner =new LinearLayout(this.context);
			inner.setOrientation(LinearLayout.HORIZONTAL);
			// The last row creates only the remaining cells, for example 7 - 3 * 2 = 1 cell.
			int loopCount = (i == rows - 1)?this.cellGroup.size() - columns * (rows - 1) : columns;
			for (int j = 0; j < loopCount; j++) {
				// Row-major index, so cells and cellGroup entries line up one to one.
				final int index = this.columns * i + j;	
				final SignatureView2 cell = new SignatureView2(					
						this.context, this.configManager, cellWidth, cellHeight, 0, 0, 
						false, eraseMode, dGridAttribute.isdistinguish, index, cellGroup);
				
				cell.setOnTouchListener(new View.OnTouchListener() {
					
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning false lets the cell still handle the touch after recording its
						// focused rectangle.
						cell.getFocusedRect(visibleRect);
						return false;
					}
				});
				cell.setPenColor(dGridAttribute.penColor);
				//最后一行空缺区域
				cell.setSignRect(cellBounds);
				cells.add(cell);
				//拼接背景图
				inner.addView(cell);
			}
			outter.addView(inner);
		}
		//将所有签名View置入线性布局
		this.addView(outter);
		//最后设置外框,灰色
		linePaint = new Paint();
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(penWidth);
		textPaint = new Paint();
		//指定文字颜色
		textPaint.setColor(0x5F888888);
		textPaint.setAntiAlias(true);
		textPaint.setStrokeWidth(textStrokeWidth);
		textPaint.setTextSize(textSize);
		onSetupFinished();
		initialized = true;
	}
	
	private void onSetupFinished(){
		
	}
	
	@Override
	public void saveHint(){
		configManager.setHintSerial(cellGroup);
	}
	
	@Override
	public void resetCells() {
		for (int index = 0; index < cellGroup.size(); index++) {
			cellGroup.getCell(index).setRecognized(true);
			cellGroup.getCell(index).setWritten(false);
		}
	}
	
	@Override
	public boolean markRecognizing() {
		focusIndex = -1;
		for (int index = 0; index < cellGroup.size(); index++) {
			if(!cellGroup.getCell(index).recognized){
				focusIndex = index;
				break;
			}
		}
		if (focusIndex == -1) {
			return true;
		} else {
			if (isCellVisible(focusIndex)){
				// The posted task uses the focusIndex captured when it is posted.
				final int target = focusIndex;
				post(new Runnable() {
					
					@Override
					public void run() {
						cells.get(target).showBubble("正在识别...",  gridWidth / 2,  - gridHeight / 2);
					}
				});
			}
			return false;
		}
		
	}
	
	@Override
	public boolean markWriting() {
		focusIndex = -1;
		for (int index = 0; index < cellGroup.size(); index++) {
			if(!cellGroup.getCell(index).written){
				focusIndex = index;
				break;
			}
		}
		if (focusIndex == -1) {
			return true;
		} else {
			int rowIndex = focusIndex / columns;
			//不在可视区域时，拖到指定行
			if (!isCellVisible(focusIndex)){
                scrollToRowAt(0, rowIndex);
			}
			final int target = focusIndex;
			post(new Runnable() {

				@Override
				public void run() {
					cells.get(target).showBubble("请将此字签署",  gridWidth / 2,  - gridHeight / 2);
				}
			});
			return false;
		}
		
	}

	
	/**
	 * Posted so that the smooth scroll runs on the UI thread after pending layout; the target is
	 * the row index times gridHeight.
	 */
	public synchronized void scrollToRow(int rowIndex){
		final int row = rowIndex;
		post(new Runnable() {
			
			@Override
			public void run() {
				smoothScrollTo(0, row * gridHeight);
			}
		});
	}
	
	/**
	 * Scrolls at once instead of smoothly, and ignores negative rows; the x argument is not used.
	 */
	public synchronized void scrollToRowAt(int x, int rowIndex){
		if(rowIndex < 0){
			return;
		}
		final int row = rowIndex;
		post(new Runnable() {
			
			@Override
			public void run() {
				scrollTo(0, row * gridHeight);
			}
		});
	}
	
	// 记录滚动到了第几行
	private int scrollRow = 0;
	
	@Override
	public void scrollPrevPage() {
		// Pages move by 3 rows; with 8 rows, scrollNextPage goes 0, 3, 6 and then stops because 6
		// >= 8 - 3, and scrollPrevPage goes from 6 back to 3 and then 0.
		if (scrollRow - 3 < 0) {
			return;
		}
		scrollRow -= 3;
		scrollToRow(scrollRow);
	}

	@Override
	public void scrollNextPage() {
		if (scrollRow >= rows - 3) {
			return;
		}
		scrollRow += 3;
		scrollToRow(scrollRow);
	}
	
	private void locateCell(int index){
		// For index 7 with 3 columns this gives row 2 and column 1.
		cellCoords[0] = index / columns;
		cellCoords[1] = index % columns;
		
	}
	
	//核验下坐标位置是否处在可视框体内
	private boolean isCellVisible(int index){
		locateCell(index);
		getLocalVisibleRect(visibleRect);
		cellCoords[1] *= gridWidth;
		cellCoords[0] *= gridHeight;
		if(visibleRect.contains(cellCoords[1], cellCoords[0])){
			cellCoords[1] -= visibleRect.left;
			cellCoords[0] -= visibleRect.top;
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Scales each axis separately to exactly newWidth by newHeight, with filtering, so the aspect
	 * ratio is not kept.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight){  
        // 获得图片的宽高  
        int width = bitmap.getWidth();  
        int height = bitmap.getHeight();  
          
        // 计算缩放比例  
        float scaleWidth = ((float) newWidth) / width;  
        float scaleHeight = ((float) newHeight) / height;
          
        // 取得想要缩放的matrix参数  
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);  
          
        // 得到新的图片  
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);  
    } 
	
	//拼接所有格子的笔迹为结果位图
	//参数width, height为单个格子的尺寸
	@Override
	public Bitmap renderBitmap(int width, int height, int columns, String text) {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < this.cells.size(); i++) {
			Bitmap bitmap = this.cells.get(i).getBitmap();
			float scale = 1.0f;
			// When the requested size reaches the grid size on either axis, a factor is chosen by
			// comparing integer quotients, and the scaled values are written back to width and
			// height, which later cells and the canvas then use.
			if (width >= this.gridWidth || height >= this.gridHeight){
				if(this.gridWidth / width > this.gridHeight / height)
					scale = (float)this.gridHeight / height;
				else
					scale = (float)this.gridWidth / width;
				width *= scale;
				height *= scale;
			}
			bitmaps.add(scaleBitmap(bitmap, width, height));
		}
		Paint mPaint = new Paint();         //创建画笔
		mPaint.setAntiAlias(true); //指定是否使用抗锯齿功能，如果使用，会使绘图速度变慢
		mPaint.setFilterBitmap(true); //画图的时候使用位图过滤
		
		// A single short row gives a bitmap only as wide as the cells present; 2 cells with 3
		// columns give a width of 2 * width.
		if(rows == 1 && cellGroup.size() < columns){
			resultBitmap = Bitmap.createBitmap(width * cellGroup.size(), height * rows, Bitmap.Config.ARGB_8888);
		}else{
			resultBitmap = Bitmap.createBitmap(width * columns, height * rows, Bitmap.Config.ARGB_8888);
		}
		Canvas mCanvas = new Canvas(resultBitmap);
		int wwwc = 0, x = 0, y = 0;
		for(int count = 0; count < cellGroup.size(); count ++){
			mCanvas.drawBitmap(bitmaps.get(count), x, y, mPaint);
			wwwc ++;
			if((wwwc)%columns == 0){
				x = 0;
				y += height;
			}else{
				x += width;
			}
		}
		return resultBitmap;
	}
	
	//切换为橡皮擦模式
	@Override
	public void setEraserMode() {
		for(int count = 0; count < cells.size(); count ++){
			cells.get(count).setDrawMode(ToolMode.MODE_ERASER);
		}
	}

	@Override
	public void setPenMode() {
		for(int count = 0; count < cells.size(); count ++){
			cells.get(count).setDrawMode(ToolMode.MODE_PEN);
		}
	}
	
	@Override
	public void adjustViewDip() {
		// 根据屏幕大小，调整字段大小。
		ConfigManager configManager = this.configManager;
		// These fitted grid sizes are overwritten just below, so the grid depends only on screen
		// width, sidePadding and paramsHeight.
		this.gridHeight = configManager.getFitPxSize(this.gridHeight);
		this.gridWidth = configManager.getFitPxSize(gridWidth);
		
		//根据屏幕宽度设置格子宽度
		this.gridWidth = (configManager.getScreenWidthPixals() - 2 * sidePadding) / 3;
		
		//根据外界的签名域高度，来计算对应的gridHeight
		//参照提示文字，总高度分三份
		this.gridHeight = paramsHeight / 3;

		this.textX = configManager.getFitPxSize(this.textX);
		this.textY = configManager.getFitPxSize(this.textY);
		this.textSize = configManager.getFitPxSize(this.textSize);
		this.penWidth = configManager.getFitPxSize(penWidth);
		this.textStrokeWidth = configManager.getFitPxSize(textStrokeWidth);
		
		//格子内删除按键尺寸
		marginY = gridHeight / 7;
		// With cells of 293 by 200 pixels, the delete icon is scaled to 41 by 28.
		marginX = gridWidth / 7;
		// The drawables from ConfigManager must be BitmapDrawable, or the casts throw
		// ClassCastException.
		deleteBitmap = Bitmap.createScaledBitmap(((BitmapDrawable)this.configManager.getGridDelete()).getBitmap(), marginX, marginY, true);
		deletePressedBitmap = Bitmap.createScaledBitmap(((BitmapDrawable)this.configManager.getGridDeleteP()).getBitmap(), marginX, marginY, true);
	}

	@Override
	public int getContentWidth(){
		// Grid width plus the single side padding, the same value applyWidth writes back to the
		// layout width.
		return totalWidth + sidePadding;
	}
	
	@Override
	public void destroy(){
		for(int count = 0; count < cells.size(); count ++){
			cells.get(count).destroy();
		}
	}
	
	/**
	 *	文字签署格所属单元格实体
	 *
	 */
	public static class GridCell {
		//文字指令或识别结果
		private String text;
		//当前已经写
		private boolean written = false;
		//当前已经识别
		private boolean recognized = true;
		//删除按钮绘制位置
		private Point position;
		
		/**
		 * Selects which of the two shared delete bitmaps getDeleteIcon returns.
		 */
		public enum CellState{
			normal, pressed
		}
		
		private CellState state = CellState.normal;
		
		public GridCell(String text, Point position) {
			super();
			this.text = text;
			this.position = position;
		}
		
		public String getText() {
			return text;
		}
		
		public void setWritten(boolean written){
			this.written = written;
		}
		
		public boolean isWritten(){
			return this.written;
		}
		
		public void setRecognized(boolean recognized){
			this.recognized = recognized;
		}
		
		public boolean isRecognized(){
			return this.recognized;
		}
		
		public void setText(String text) {
			this.text = text;
		}
		
		public Point getPosition() {
			return position;
		}
		public void setPosition(Point position) {
			this.position = position;
		}
		
		public Bitmap getDeleteIcon(){
			if(state == CellState.normal){
				return deleteBitmap;	
			}else{
				return deletePressedBitmap;
			}
		}
		
		public CellState getState(){
			return this.state;
		}
		
		public void setState(CellState state){
			this.state = state;
		}
	}
		
	/**
	 * Inner class, so its layout uses the current gridWidth, marginX and columns of the enclosing
	 * view; offsetX holds the owning Cid, not a coordinate.
	 */
	public class CellList {
		
		//格子
		private GridCell[] cells;
		
		//所属签名域Cid，用于复用比对
		protected int offsetX = 0;
		
		public CellList(String text){
			buildCells(text);
		}
		
		//重算格子位置
		private void layoutCells(){
			//删除按钮位于格子右上角
			int offset = gridWidth - GridSignView.this.marginX;
			int x = offset;
			int y = 0;
			GridCell[] targets = cells;
			Bitmap bitmap = configManager.getBitmapBuffer();
			int size = targets.length;
			for (int i = 0; i < size; i++) {
				targets[i].setPosition(new Point(x, y));
				// Without a bitmap buffer there are no saved strokes, so the written flags are
				// cleared.
				if(null == bitmap){
					targets[i].written = false;
				}
				if ((i + 1) % columns == 0) {
					x = offset;
					y += gridHeight;
				} else {
					x += gridWidth;
				}
			}
		}
		
		/**
		 * Makes one cell per character, each with its own Point laid out like layoutCells; both
		 * branches of the check on the last character do the same thing, and an empty text makes
		 * tail -1, so the index throws.
		 */
		private void buildCells(String text){
			List<GridCell> all = new ArrayList<GridCell>();
			char[] strings = text.toCharArray();
			//删除按钮位于格子右上角
			int offset = gridWidth - GridSignView.this.marginX;
			int offsetX = 0;
			int offsetY = 0;
			int tail = strings.length - 1;
			offsetX = offset;
			offsetY = 0;
			Point point = new Point(offsetX, offsetY);
			if (strings[tail] != '。') {
				for (int i = 0; i < strings.length; i++) {
					all.add(new GridCell(String.valueOf(strings[i]), point));
					if (all.size() % columns == 0) {
						offsetX = offset;
						offsetY += gridHeight;
					} else {
						offsetX += gridWidth;
					}
					point = new Point(offsetX, offsetY);
				}
			} else {
				for (int i = 0; i < strings.length; i++) {
					all.add(new GridCell(String.valueOf(strings[i]), point));
					if (all.size() % columns == 0) {
						offsetX = offset;
						offsetY += gridHeight;
					} else {
						offsetX += gridWidth;
					}
					point = new Point(offsetX, offsetY);
				}
			}
			cells = new GridCell[all.size()];
			cells = all.toArray(cells);
		}
		
		public int size(){
			return cells.length;
		}
		
		public GridCell getCell(int index){
			return cells[index];
		}
	}	
	
	/**
	 * Draws one horizontal line under each row, shortening the last one to the filled fraction;
	 * vertical lines whose index passes visibleColumns - 1 - emptyCells stop one row early so they
	 * skip the empty end of the last row.
	 */
	private void drawGrid(Canvas canvas) {
		float y = gridHeight;
		int unfill = cellGroup.size() % columns;
		//背景绘制
		for(int i = 0; i< rows - 1;i++){
			canvas.drawLine(0, y, totalWidth, y, linePaint);
			y += gridHeight;
		}
		if(rows > 0 ){
			if(unfill != 0){
				//最后一行空缺
				canvas.drawLine(0, y, totalWidth * unfill / columns, y, linePaint);
			}else{
				canvas.drawLine(0, y, totalWidth, y, linePaint);
			}
		}
		int x = gridWidth;
		for(int j = 0 ;j < visibleColumns-1; j++){
			// With 3 columns and 2 empty cells the threshold is 0, so the line at x = w is full
			// height and the line at x = 2w stops above the last row.
			if(j > visibleColumns - 1 - emptyCells){
				canvas.drawLine(x, 0, x, totalHeight - gridHeight, linePaint);
			}else{
				canvas.drawLine(x, 0, x, totalHeight, linePaint);
			}
			x += gridWidth;
		}
		for (int i = 0; i < cellGroup.size(); i++) {
			GridCell cell = cellGroup.getCell(i);
			canvas.drawBitmap(cell.getDeleteIcon(),
					cell.getPosition().x, cell.getPosition().y, linePaint);
		}
	}
	
	//绘制文字
	private void drawLabels(Canvas canvas) {
		int offsetX = textX;
		// Text is drawn with its baseline textSize below textY, and offsets step row-major like
		// the cells.
		int offsetY = textY + textSize;
		int wwwc = 0;
		for (int i = 0; i < cellGroup.size(); i++) {
			GridCell cell = cellGroup.getCell(i);
			canvas.drawText(cell.getText(), offsetX, offsetY, textPaint);
			wwwc ++;
			if((wwwc)%columns == 0){
				offsetX = textX;
				offsetY += gridHeight;
			}else{
				offsetX += gridWidth;
			}
		}
	}
	
	//取得结果位图
	@Override
	public Bitmap getResultBitmap(){
		// Holds only the last renderBitmap output and is null before the first render.
		return resultBitmap;
	}
	
    //记录展示弹窗时的高度
	private int paramsHeight;
	//根据布局宽度计算每行格子数，并修正布局宽度
	private void applyWidth(ViewGroup.LayoutParams layoutParams) {
		// For a width of 1000, sidePadding 100 and gridWidth 293, this gives 3 columns and a
		// layout width rewritten to 979; a layout narrower than gridWidth plus sidePadding gives 0
		// columns.
		columns = (layoutParams.width - sidePadding) / gridWidth;
		this.visibleColumns = columns;
		layoutParams.width = (columns * gridWidth + sidePadding);			
	}
	

}
