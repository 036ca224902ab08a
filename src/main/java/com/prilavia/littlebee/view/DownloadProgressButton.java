/*
 * A TextView whose label and background fill follow four states: normal, downloading, paused and
 * finished. A tap moves normal or paused to downloading, and downloading to paused when pausing is
 * enabled, then notifies the listener. setProgress moves the state to downloading or finished.
 * Every change goes through refresh, which sets the label and invalidates the view, so onDraw
 * paints the filled share behind the text.
 */
package com.prilavia.littlebee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 下载按钮: 背景按进度填充, 文字显示下载/百分比/继续/打开。
 * A tap starts the download, pauses or resumes it (only with pause enabled), and once finished
 * reports onComplete.
 */
public class DownloadProgressButton extends TextView implements View.OnClickListener {
    private static final int STATE_NORMAL = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_FINISH = 3;

    private int state = STATE_NORMAL;
    /**
     * In units of maxProgress and never above it; the share shown is progress / maxProgress.
     */
    private float progress;
    private int maxProgress = 100;
    private boolean enablePause = true;
    private DownloadListener listener;
    private Paint progressPaint;

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(0x6600A0E9);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
        refresh();
    }

    public interface DownloadListener {
        void onStart();

        void onPause();

        void onCancel();

        void onComplete();
    }

    public void setOnDownLoadClickListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setEnablePause(boolean enablePause) {
        this.enablePause = enablePause;
    }

    /**
     * Only stores the value, so it may be called off the UI thread.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * Reaching the maximum finishes the button; a paused button keeps its state until tapped.
     */
    public void setProgress(float progress) {
        // Clamped to the maximum. With a maximum of 100, 150 becomes 100 and finishes, while 40
        // shows "40%". Negative values are not clamped. This calls setText, so it belongs on the
        // UI thread. With maxProgress 0, any value of 0 or more finishes at once.
        this.progress = Math.min(progress, maxProgress);
        if (this.progress >= maxProgress) {
            state = STATE_FINISH;
        } else if (state != STATE_PAUSE) {
            state = STATE_DOWNLOADING;
        }
        refresh();
    }

    public void showFinished() {
        progress = maxProgress;
        state = STATE_FINISH;
        refresh();
    }

    @Override
    public void onClick(View v) {
        // A finished button only reports onComplete on each tap and stays finished.
        switch (state) {
            case STATE_NORMAL:
            case STATE_PAUSE:
                // Resuming from pause calls onStart again; there is no separate resume callback.
                state = STATE_DOWNLOADING;
                refresh();
                if (listener != null) listener.onStart();
                break;
            case STATE_DOWNLOADING:
                // With pausing disabled, taps while downloading change nothing.
                if (enablePause) {
                    state = STATE_PAUSE;
                    refresh();
                    if (listener != null) listener.onPause();
                }
                break;
            case STATE_FINISH:
                if (listener != null) listener.onComplete();
                break;
        }
    }

    private void refresh() {
        switch (state) {
            case STATE_DOWNLOADING:
                // The percentage is truncated: 33.9 of 100 shows 33%, and 25 of 50 shows 50%.
                setText((int) (progress * 100 / maxProgress) + "%");
                break;
            case STATE_PAUSE:
                setText("继续");
                break;
            case STATE_FINISH:
                setText("打开");
                break;
            default:
                setText("下载");
                break;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The normal state draws no fill, and the maxProgress > 0 check avoids dividing by zero.
        // The fill is drawn before super.onDraw so the text lies on top of it.
        if (state != STATE_NORMAL && maxProgress > 0) {
            canvas.drawRect(0, 0, getWidth() * progress / maxProgress, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
