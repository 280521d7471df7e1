/*
 * Lets the user draw freehand strokes into a bitmap shown by this ImageView and take them back one
 * at a time. Touch moves build currentPath from quadratic curves. On release the path is drawn
 * into canvas, and copies of the path and paint are appended to paths and paints. undo drops the
 * last pair and replays the rest into a fresh screen-sized bitmap, or into a copy of the page from
 * loadBitmap. canvas stays null until loadBitmap, so it must be called before a stroke ends; while
 * drawing is off, touches only reach the TapListener.
 */
package com.pellerex.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pellerex.chat.ChatApplication;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends ImageView implements View.OnTouchListener {
	
	private Paint paint = new Paint();
	private boolean pathStarted = false;
    private float lastX,lastY;// 最后触屏的坐标
    
    private TapListener tapListener;//点按回调接口
    
    /**
     * The surface that canvas draws into and onDraw shows; loadBitmap and undo replace it.
     */
    private Bitmap bitmap;

    private Bitmap backgroundBitmap;
    private Bitmap pageBitmap;// the page loadBitmap gave; undo starts again from a copy of it
    private Canvas canvas;
    private boolean blankCanvas = true;// 画布是否空白
    
    private boolean drawEnabled = false;// 画布是否可以绘制
    
    /**
     * paths and paints run in parallel: paints[i] is the style stroke i ended with, and both lists
     * grow and shrink together.
     */
    private final List<Path> paths = new ArrayList<Path>();
	private final List<Paint> paints = new ArrayList<Paint>();
	private final Path currentPath = new Path();

	public DrawView(Context c, AttributeSet attrs) {
		super(c, attrs);
		initPaint();
	}

	public DrawView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		initPaint();
	}

	public DrawView(Context c) {
		super(c);
		initPaint();
	}
	
	/**
	 * 初始化画笔相关
	 */
	private void initPaint() {
		paint.setStrokeWidth(10f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setAntiAlias(true);
		paint.setDither(true);
		
		setOnTouchListener(this);
		setBackgroundColor(Color.BLACK);
	    setWillNotDraw(true);
	}

	public final void undo() {
		Log.e("undo","called");
		if (!paths.isEmpty()) {
			// Undo allocates a fresh screen-sized bitmap, or a copy of the page that loadBitmap
			// gave, and replays into it the strokes that remain.
			bitmap = blankCanvas ? Bitmap.createBitmap(ChatApplication.screenWidth, ChatApplication.screenHeight,
					Bitmap.Config.ARGB_8888) : pageBitmap.copy(Bitmap.Config.ARGB_8888, true);
			canvas = new Canvas(bitmap); // 创建一个新的画布
			invalidate();  
			if (!blankCanvas) {
				Log.e("clear","reloadNotePage");
			}
			// The last stroke is dropped only after the new bitmap exists, so redrawPaths replays
			// just the strokes that remain onto the clean surface.
			paths.remove(paths.size() - 1);
			paints.remove(paints.size() - 1);
			
			redrawPaths();
		}

	}

	public final void setColor(int color) {
		paint.setColor(color);
	}
	

	public final void loadBitmap(Bitmap bitmap){
		this.bitmap=bitmap;
		// Strokes are drawn into the given bitmap itself, so this read-only copy is what keeps the
		// unmarked page for undo.
		pageBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		canvas = new Canvas(bitmap); // 创建一个新的画布
	    blankCanvas = false;
	}
	
	public final void setTapListener(TapListener tapListener) {
		this.tapListener = tapListener;
	}

	public final void redrawPaths() {
		if(!paths.isEmpty()){
			for (int i = 0, N = paths.size(); i < N; i++) {
				// Each path uses the paint copied when it ended, so a later setColor does not
				// recolor old strokes.
				canvas.drawPath(paths.get(i), paints.get(i));
			}
		}
	}

	public final boolean canUndo() {
		// True once at least one stroke has ended and has not been undone.
		return paints != null && paints.size() > 0;
	}

	/**
	 * 允许在画布上作画
	 */
	public final void enableDrawing() {
		drawEnabled = true;
	}

	/**
	 * 禁止在画布上作画
	 */
	public final void disableDrawing() {
		drawEnabled = false;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		if (backgroundBitmap != null) {
			canvas.drawBitmap(backgroundBitmap, 0, 0,paint);
		}
		if (bitmap != null && paint != null) {
			// The bitmap holds finished strokes; the stroke still in progress is drawn live from
			// currentPath with the current paint.
			canvas.drawBitmap(bitmap, 0, 0, paint);
			canvas.drawPath(currentPath, paint);
		}

	}

	// when ACTION_DOWN start touch according to the x,y values
	private void startTouch(float x, float y) {
		currentPath.reset(); // 清除path中的内容 这样便不会重复绘制
		currentPath.moveTo(x, y);
		lastX = x;
		lastY = y;
	}

	private void moveTouch(float x, float y) {
		// The previous point is the control point and the midpoint is the end. Example: last
		// (100,100) and now (140,120) give a curve ending at (120,110).
		currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2); // 画二次曲线
		// Only the box spanning the old and new points, widened by 50 px on each side, is redrawn.
		// Example: last (100,100) and now (140,80) take the y<lastY, x>=lastX branch and give
		// (50,30)-(190,150).
		if(y < lastY) {
			if(x < lastX){
				invalidate((int) (x - 50), (int) (y - 50), (int) (lastX + 50),(int) (lastY + 50)); 	//画出x,y和lastX,lastY的矩形
			}else{
				invalidate((int) (lastX - 50), (int) (y - 50), (int) (x + 50),(int) (lastY + 50));//画出lastX,y和x,lastY的矩形
			}
		} else {
			if(x < lastX){
				invalidate((int) (x - 50), (int) (lastY - 50), (int) (lastX + 50),(int) (y + 50)); //画出x,lastY和lastX,y的矩形
			}else{
				invalidate((int) (lastX - 50), (int) (lastY - 50), (int) (x + 50),(int)( y + 50));//画出lastX,lastY和x,y的矩形
			}
		}
		 
		lastX = x;
		lastY = y;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// While drawing is off, every event is consumed, and only a down event triggers onTap.
		if (!drawEnabled) {// 若当前不可作画 则直接return true
			if (tapListener != null) {// 若tapListener不空 则处理按下事件
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tapListener.onTap();
				}
			}
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			startTouch(event.getX(), event.getY());
			pathStarted = true;
			break;
		}

		case MotionEvent.ACTION_MOVE:
			moveTouch(event.getX(),event.getY());
			break;
	
		case MotionEvent.ACTION_UP: {
			// quadTo stops at a midpoint, so this line extends the stroke to the last touched
			// point.
			currentPath.lineTo(lastX, lastY);
			canvas.drawPath(currentPath, paint);
			// Copies are stored because currentPath is reset next and paint can be recolored
			// later.
			paths.add(new Path(currentPath));
			paints.add(new Paint(paint));
			currentPath.reset();
			invalidate();
			break;
		}
			
		}

		return true;
	}

}
