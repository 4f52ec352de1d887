/*
 * Game view in which the player drags a yellow ball to collect bouncing blue movers while avoiding
 * red ones. surfaceCreated and surfaceDestroyed start and stop a RenderThread that calls
 * drawFrame; surfaceChanged stores the size, centres the ball and builds the mover lists. Frame
 * drawing and list rebuilding hold the holder's monitor, while touch handling moves the ball on
 * the UI thread without it. Collecting every blue mover raises the level; touching a red one sets
 * GAME_OVER and notifies the listener.
 */
package net.tk.batchuhot.ui.fragments.thuthach.quickmoving.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import net.tk.batchuhot.ui.fragments.thuthach.quickmoving.QuickMovingFragment;
import net.tk.batchuhot.ui.fragments.thuthach.quickmoving.a.BlueMover;
import net.tk.batchuhot.ui.fragments.thuthach.quickmoving.a.Mover;
import net.tk.batchuhot.ui.fragments.thuthach.quickmoving.a.RedMover;
import net.tk.batchuhot.ui.fragments.thuthach.quickmoving.b.RenderThread;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	private RenderThread renderThread;
	private SurfaceHolder holder;
	private GameStatusListener statusListener;
	private Typeface typeface;
	// mau sac 
	private int ballColor = Color.parseColor("#FFEB3B"); //vang
	private int textColor = Color.parseColor("#636303"); //vang

	// ball		
	private float ballX, ballY, ballRadius = 10.0f;
	private float lastTouchX, lastTouchY;
	private float dragFactor = 1.0f;
	private Paint ballPaint;
	private Paint textPaint;
	private int viewWidth;
	private int viewHeight;
	private int level = 1;
	private QuickMovingFragment fragment;

	/**
	 * Starts at GAME_NEW, which only draws the title; play begins when a caller sets GAME_RUNNIG
	 * through setCurrentStatus.
	 */
	private GameState state = GameState.GAME_NEW;
    private ArrayList<BlueMover> blueMovers;
    private ArrayList<RedMover> redMovers;
	
	/**
	 * GAME TRANG THAI
	 */
	public enum GameState {
		GAME_NEW,
		GAME_RUNNIG,
		GAME_COFIRM,
		GAME_OVER,
	}
	
	public MySurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		typeface = Typeface.createFromAsset(context.getAssets(), "dottappy.otf");
		init();
	}
	public void setGameStatusListener(GameStatusListener listener) {
		this.statusListener = listener;
	}
	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/dottappy.otf");
		init();
	}

	public MySurfaceView(Context context) {
		super(context);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/dottappy.otf");
		init();
	}
	private void init() {
		Log.d("TAG", "MySurfaceView init"  );
		setFocusable(true);
		holder = getHolder();
		initPaints();
		holder.addCallback(this);
	}

	private void initPaints() {
		ballPaint = new Paint();
		ballPaint.setColor(ballColor);
		ballPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		

	}
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	private void computeBallRadius(int w, int h) {
		// Example: a 1920-pixel-tall surface gives a ball radius of 38.4, against 32 for movers at
		// height / 60.
		this.ballRadius = h / 50.0f;
	}
	
	private void setupGame(int w, int h) {
	
		blueMovers = new ArrayList<BlueMover>();
		redMovers = new ArrayList<RedMover>();
	
		this.computeBallRadius(w, h);
		
		Log.d("TAG", "w;" + w + "H:" + h);
	
		// The five red movers get level-1 speeds of 1 to 4 pixels per frame; blue speeds follow
		// the current level.
		for (int i = 0; i < 5; i++) {
			RedMover mover = new RedMover();
			mover.setSize(w, h);
			mover.randomizeSpeed(1);
			redMovers.add(mover);
		}
		spawnBlueMovers(w, h);
	
		
	}
	public void restartGame() {

		
		// The lists exist only after surfaceChanged, so calls made earlier do nothing. The holder's
		// lock keeps the render thread's frame off the lists while they are rebuilt.
		synchronized (holder) {
			if (viewWidth != 0 && viewHeight != 0 && blueMovers != null && redMovers != null) {
				this.blueMovers.clear();
				this.redMovers.clear();
				// The level is kept, so the new blue movers get speeds for the level reached.
				this.setupGame(this.viewWidth, this.viewHeight);
			}
		}
	
	}
	public void startNewGame() {
		synchronized (holder) {
			if (viewWidth != 0 && viewHeight != 0 && blueMovers != null && redMovers != null) {
				this.blueMovers.clear();
				this.redMovers.clear();
				this.level = 1;
				this.setupGame(this.viewWidth, this.viewHeight);
			}
		}
	
	}
	private void nextLevel(int w, int h) {
		// fragment must have been set through setMainFragment before a level is cleared.
		fragment.playSound(fragment.correctShortSoundId);
		// Raised before spawning so the new blue movers use the new level's speed; red movers stay
		// as they are.
		this.level++;
	
		spawnBlueMovers(w, h);

	}
	
	private void spawnBlueMovers(int w, int h) {
		for (int i = 0; i < 3; i++) {
			BlueMover mover = new BlueMover();
			mover.setSize(w, h);
			// Half the level sets the speed, so faster blue movers appear only from level 12,
			// where 12 / 2 = 6 passes Mover's level > 5 test.
			mover.randomizeSpeed(level / 2);
			blueMovers.add(mover);

		}
		
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				recordTouch(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				dragBall(x, y);
	
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:
				break;
	
		}
	
		// Returning true keeps the view receiving the MOVE events that follow ACTION_DOWN.
		return true;
	}
	private void dragBall(float x, float y) {
	
		// giam cam bien
		float dx = Math.abs(x - lastTouchX);
		float dy = Math.abs(y - lastTouchY);
	
		// Below 2 pixels on both axes the anchor is not updated, so small moves add up: from
		// (100,100), a finger at (101,101) is ignored, then at (102,101) the ball moves by 2 and
		// 1.
		if (dx >= 2.0f || dy >= 2.0f) {
			// toa do moi
			this.ballX += this.dragFactor * (x - lastTouchX);
	
			if (ballX <= ballRadius) {
				this.ballX = this.ballRadius;
			} else if (ballX >= getWidth() - ballRadius) {
				this.ballX = getWidth() - ballRadius;
			}
			this.ballY += this.dragFactor * (y - lastTouchY);
			if (ballY <= ballRadius) {
				this.ballY = this.ballRadius;
			} else if (ballY >= getHeight() - ballRadius) {
				this.ballY = getHeight() - ballRadius;
			}
            this.lastTouchX = x;
            this.lastTouchY = y;
		}
	
	}
	
	// ghi lai toa do cham
	private void recordTouch(float x, float y) {
		lastTouchX = x;
		lastTouchY = y;
	}
	public int getDuration() {
		// renderThread exists only after surfaceCreated; each new surface gets a new thread whose
		// delay starts at 10.
		return this.renderThread.getDelay();
	}

	public void setDuration(int duration) {
		this.renderThread.setDelay(duration);
	}
		//ve luon vao canvas, goi tu render thread
		public void drawFrame(Canvas canvas) {
			
			canvas.drawColor(Color.BLACK); //man hinh den
			this.drawState(canvas, this.getWidth(), this.getHeight());
		}
	private void drawState(Canvas canvas, int w, int h) {
		
		switch (state) {
			case GAME_OVER:
		
				// This line uses whatever size, color and alignment textPaint kept from the
				// previous frame's drawMenu or drawScore, because drawMenu resets them only
				// afterwards.
				canvas.drawText("Score : " + this.level, w/2, h/2 - ballRadius * 2, textPaint);
				this.drawMenu(canvas, w, h);
				break;
			case GAME_RUNNIG:
				this.drawScore(canvas, w, h);
				//ve bong` ball
				canvas.drawCircle(this.ballX, this.ballY, this.ballRadius, ballPaint);
	
				//ve BlueMover
				for (BlueMover mover : this.blueMovers) { //tao bong
						// Drawing also moves each mover, so the collision tests below use the
						// positions just painted.
						mover.draw(canvas, w, h);
				}
		
				//ve RedMover
				for (RedMover mover : this.redMovers) { //tao bong
						mover.draw(canvas, w, h);
				}
				// check blue
				for (BlueMover mover : this.blueMovers) {
						if (collidesWith(mover)) {
							// The removal is followed by break, so the iterator is never advanced
							// after the list changes; at most one blue mover is collected per
							// frame.
							blueMovers.remove(mover);
								if (blueMovers.size() == 0) {
									nextLevel(w, h);
								} else {
									fragment.playSound(fragment.clickAnswerSoundId);
								
								}	
								break;
							
						}
				}
				//check red
				for (RedMover mover : this.redMovers) {
						if (collidesWith(mover)) {
							// onGameOver runs on the render thread while it holds the holder's
							// monitor.
							state = GameState.GAME_OVER;
							if (statusListener != null) {
								statusListener.onGameOver();	
							} 
							break;
						}
				}	
				break;
			case GAME_NEW:
				this.drawMenu(canvas, w, h);
				break;
	
		}
	}
	private void drawMenu(Canvas canvas, int w, int h) {
		//tao chu
		textPaint.setColor(textColor);
		textPaint.setTextSize(ballRadius * 3);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(typeface);
		textPaint.setShadowLayer(ballRadius / 4, ballRadius / 8, ballRadius / 8, Color.GRAY);
		// Title at one sixth of the height, then the shadow is cleared and the size set to twice
		// the ball radius for text drawn later.
		canvas.drawText("QUICK MOVING" , w / 2, h / 6, textPaint);
		textPaint.clearShadowLayer();
		textPaint.setTextSize(ballRadius * 2);
	}

	private void drawScore(Canvas canvas, int w, int h) {	
		Paint p = textPaint;
		p.setColor(textColor);

		// Badge circle centred at (w/2, w/5) with radius w/10, all integer divisions; for w = 1080
		// that is (540, 216) with radius 108.
		canvas.drawCircle(w / 2, w/5, w/10, p);
		p.setColor(Color.BLACK);
		p.setTextAlign(Paint.Align.CENTER);
		p.setTextSize(w / 10);
		int x = w/2;
		// ascent is negative, so subtracting half of descent + ascent lowers the baseline until
		// the text is vertically centred on the circle.
		int y = (int) (w/5 - (p.descent() + p.ascent()) / 2);
		if(this.level < 10)
			canvas.drawText("0"+this.level, x, y, p);
		else
			canvas.drawText(""+this.level, x, y, p);
	}

	private boolean collidesWith(Mover mover) {
		double distance = Math.sqrt(
				(this.ballX - mover.getX()) * (this.ballX - mover.getX())
						+ (this.ballY - mover.getY()) * (this.ballY - mover.getY())
		);

		// Touching edges count as a hit; with radii 38.4 and 32, centres 70.4 pixels apart
		// collide.
		return distance <= this.ballRadius + mover.getRadius();
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
		// Integer division, so a 1080 by 1920 surface puts the ball at (540, 960).
		this.ballX = this.viewWidth/2;
		this.ballY = this.viewHeight/2;
	
		synchronized (holder) {
			this.setupGame(this.viewWidth ,this.viewHeight);
		}
	}
	
	public GameState getCurrentStatus() {
		return this.state;
	}
	public void setCurrentStatus(GameState gameState) {
		this.state = gameState;
	}
	public void setMainFragment(QuickMovingFragment quickMovingFragment) {
		this.fragment = quickMovingFragment;
		
	}
	public interface GameStatusListener {
		void onGameOver();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		Log.d("TAG", "MySurfaceView surfaceCreated" );
	
		// A new thread each time, since a Thread that has finished cannot be started again.
		renderThread = new RenderThread(this);
		if (renderThread  != null) renderThread.begin();
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		Log.d("TAG", "MySurfaceView surfaceDestroyed" );	
		// halt returns only after the thread has ended, so no frame is drawn to the surface after
		// this callback.
		if (renderThread  != null) renderThread.halt();
	}
	public void resumeGame() {
				if (renderThread  != null) renderThread.resumeRendering();
	}
	public void pauseGame() {
			if (renderThread  != null) renderThread.pauseRendering();
	}
	
}
