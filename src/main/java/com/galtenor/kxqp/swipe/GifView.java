/*
 * Plays a Movie decoded from a raw resource, stream or file, scaled to the available width and
 * centered. onMeasure derives the scale, onLayout the centering offsets, and onDraw advances the
 * frame time from the uptime clock, draws, and posts the next redraw while unpaused and visible.
 * Loading a movie or unpausing resets timing; with looping off, the first pass past the duration
 * freezes the view and calls the end listener.
 */
package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

	public interface OnEndListener {
		void onEnd();
	}

	private static final int DEFAULT_MOVIEW_DURATION = 1000;

	private int movieResId;
	private Movie movie;

	/**
	 * Uptime at which playback began; 0 means not started, so the next frame update takes the
	 * current time.
	 */
	private long movieStart;
	public boolean looping = true;
	/**
	 * Frame time shown when paused: dur - 1 after a non-looping end, 0 otherwise; resetTiming sets
	 * it back to 0, which also re-arms end detection.
	 */
	int pausedPosition = 0;
	private int movieTime = 0;

	private float scale;
	private int scaledWidth;
	private int scaledHeight;

	private float offsetX;
	private float offsetY;

	private boolean visible = true;
	private volatile boolean paused = false;

	private OnEndListener onEndListener;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	private void initView(Context context, AttributeSet attrs, int defStyle) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setMovieResource(int movieResId) {
		this.movieResId = movieResId;
		InputStream is = getResources().openRawResource(this.movieResId);
		try {
			setMovieResource(is);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void setMovieResource(InputStream is) {
		movie = Movie.decodeStream(is);
		setPaused(false);
	}

	public void setMovieResource(String filePath) {
		movie = Movie.decodeFile(filePath);
		setPaused(false);
	}

	public Movie getMovie() {
		return movie;
	}

	public void setMovie(Movie movie) {
		this.movie = movie;
		setPaused(false);
	}

	/**
	 * Takes effect only while paused, because each unpaused draw recomputes movieTime from the
	 * clock.
	 */
	public void setMovieTime(int time) {
		movieTime = time;
		invalidate();
	}

	private void resetTiming() {
		movieStart = 0;
		pausedPosition = 0;
		movieTime = 0;
	}

	/**
	 * Unpausing restarts from time 0; pausing shows the frame at pausedPosition, which is 0 unless
	 * the non-looping end set it.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			resetTiming();
		} else {
			movieTime = pausedPosition;
		}
		invalidate();
	}

	/**
	 * The scale makes the movie width equal the available width: a 200x150 movie with 400
	 * available gives scale 2.0 and a 400x300 view.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {
			int movieWidth = movie.width();
			int movieHeight = movie.height();

			int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
			scale = 1f / ((float) movieWidth / (float) maxWidth);
			scaledWidth = maxWidth;
			scaledHeight = (int) (movieHeight * scale);

			setMeasuredDimension(scaledWidth, scaledHeight);
		} else {
			setMeasuredDimension(getSuggestedMinimumWidth(),
					getSuggestedMinimumHeight());
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		offsetX = (getWidth() - scaledWidth) / 2f;
		offsetY = (getHeight() - scaledHeight) / 2f;
		visible = getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie != null) {
			if (!paused) {
				updateFrameTime();
				drawFrame(canvas);
				postRedraw();
			} else {
				drawFrame(canvas);
			}
		}
	}

	/**
	 * Redraws are rescheduled only while visible, so the frame loop stops when the view is hidden;
	 * the visibility callbacks call this again to restart it.
	 */
	private void postRedraw() {
		if (visible) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	private void updateFrameTime() {
		long now = SystemClock.uptimeMillis();

		if (movieStart == 0) {
			movieStart = now;
		}

		int dur = movie.duration();
		if (dur == 0) {
			dur = DEFAULT_MOVIEW_DURATION;
		}

		// Elapsed time wraps at the duration: 2500 ms into a 1000 ms movie gives frame time 500.
		movieTime = (int) ((now - movieStart) % dur);

		// With looping off, once elapsed time reaches the duration the view freezes at dur - 1,
		// the last valid frame time, and notifies the listener; the pausedPosition check allows
		// this only once until timing is reset.
		if (!looping && pausedPosition == 0) {
			if (now - movieStart >= dur) {
				pausedPosition = dur - 1;
				setPaused(true);
				if (onEndListener != null) {
					Log.v("onEndListener", " :" + movie.duration());
					onEndListener.onEnd();
				}
			}
		}
	}

	public void setOnEndListener(OnEndListener listener) {
		onEndListener = listener;
	}

	/**
	 * The canvas is scaled, so offsets are divided by the scale to land in movie units (offset 100
	 * at scale 2 draws at 50); restore removes the scale again.
	 */
	private void drawFrame(Canvas canvas) {
		movie.setTime(movieTime);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		} else {
			canvas.save();
		}
		canvas.scale(scale, scale);
		movie.draw(canvas, offsetX / scale, offsetY / scale);
		canvas.restore();
	}

	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		visible = screenState == SCREEN_STATE_ON;
		postRedraw();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		visible = visibility == VISIBLE;
		postRedraw();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = visibility == VISIBLE;
		postRedraw();
	}
}
