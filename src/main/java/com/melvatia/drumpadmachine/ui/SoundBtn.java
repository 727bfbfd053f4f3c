package com.melvatia.drumpadmachine.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.melvatia.drumpadmachine.AppStyleables;
import com.melvatia.drumpadmachine.AppUtils;
import com.melvatia.drumpadmachine.audio.AudioEngine;
import com.drumpad.machine.maker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pad for one sample in a group. One-shot pads (loop false) animate a progress ring, background
 * and label over the shot length the engine reports. Loop pads show an indicator image and pulse
 * their background until the engine reports them selected.
 */
public class SoundBtn extends FrameLayout implements AudioEngine.EngineListener {

    /**
     * -1 means unset; play() does nothing while sample is negative.
     */
    private int sample = -1;
    private int group = -1;
    private boolean loop = false;
    private String title = "";
    List<ObjectAnimator> animators = new ArrayList<>();
    ObjectAnimator progressAnimator;
    ObjectAnimator backgroundAnimator;
    ObjectAnimator textColorAnimator;
    ObjectAnimator pulseAnimator;
    ObjectAnimator tickAnimator;
    ImageView infinityImage;
    AudioEngine player;

    /**
     * progressing runs from a shot's start until the progress animator ends or is cancelled.
     * selected marks the loop pad the engine last picked in its group. stopping is true only while
     * onPadStopped cancels animators.
     */
    private boolean progressing;
    private boolean selected = false;
    private boolean stopping;

    private Drawable foregroundDrawable; // the drawable we will use as a foreground on touch
    private Drawable playingDrawable;   // progress bar drawable that has tick and progress components
    private Drawable stoppedDrawable;  // drawable shown while the loop is not selected

    // internal components that are a part of this custom view
    private TextView label; // title label
    private View progressContainer; // container of the one-shot progress bar
    private ProgressBar progressBar; // the progress bar of one-shot samples

    public SoundBtn(Context context) {
        super(context);
        init(null);
    }

    public SoundBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SoundBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * XML attributes are read before the layout is inflated, so isLoop() and getGroup() below see
     * the XML values. Later setter calls never re-run this, so indicator visibility, colors and
     * animator targets keep their init values.
     */
    private void init(AttributeSet attrs) {

        // Clips background and children to the view outline; the call exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            setClipToOutline(true);
        }

        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, AppStyleables.SoundBtnAttrs.SoundBtn);
            int attr;
            // Only attributes present in XML are visited. The case labels are positions in the
            // SoundBtnAttrs.SoundBtn array.
            for (int i = 0; i < a.getIndexCount(); ++i) {
                attr = a.getIndex(i);
                switch (attr) {
                    case R.styleable.SoundBtn_group:
                        setGroup(a.getInt(attr, group));
                        break;
                    case R.styleable.SoundBtn_loop:
                        setLoop(a.getBoolean(attr, loop));
                        break;
                    case R.styleable.SoundBtn_sample:
                        setSample(a.getInt(attr, sample));
                        break;
                    case R.styleable.SoundBtn_text:
                        CharSequence t = a.getText(attr);
                        // A missing or empty text gives "", so the title from XML is never null.
                        setTitle(TextUtils.isEmpty(t) ? "" : t.toString());
                        break;
                    default:
                        break;
                }
            }
            a.recycle();

            // The platform foreground attribute is read on its own; any failure leaves the pad
            // without a foreground. This goes through the setForeground override below.
            try {
                int[] attrs2 = new int[] {android.R.attr.foreground};
                TypedArray a2 = getContext().obtainStyledAttributes(attrs, attrs2);
                setForeground(a2.getDrawable(0));
                a2.recycle();
            } catch (Exception ignored) {}
        }

        setClickable(true);
        setFocusable(true);
        // 2dp as pixels, e.g. 6px at density 3.0; the float result is truncated by the cast.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);

        // inflate the GUI layout as a single view
        LayoutInflater.from(getContext()).inflate(R.layout.section_sound_item_content, this, true);
        // find interesting views in the content layout
        progressContainer = findViewById(R.id.progressContainer);
        progressContainer.setVisibility(isLoop() ? View.INVISIBLE : View.VISIBLE);
        progressBar = findViewById(R.id.progress);
        // The 0..100 range must match the progressAnimator values. A full secondary progress shows
        // a whole ring in group color while idle; a shot sets it to 0.
        progressBar.setMax(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList csl = ColorStateList.valueOf(GroupColors.colorForGroup(getGroup()));
            progressBar.setSecondaryProgressTintList(csl);
        }
        progressBar.setSecondaryProgress(100);
        label = findViewById(R.id.label);
        label.setText( !TextUtils.isEmpty(title) ? title : "" );

        // create an animator that will be used to show shot progress
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);
        animators.add(progressAnimator);
        progressAnimator.setInterpolator(new LinearInterpolator());
        // Every end or cancel restores the idle bar and calls onProgressFinished. API 26+ calls
        // the two-argument onAnimationEnd and older releases the one-argument one, so both
        // overloads are needed.
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                progressBar.setProgress(0);
                progressBar.setMax(100);
                progressBar.setSecondaryProgress(100);
                progressing = false;
                onProgressFinished();
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setProgress(0);
                progressBar.setMax(100);
                progressBar.setSecondaryProgress(100);
                progressing = false;
                onProgressFinished();
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                progressBar.setProgress(0);
                progressBar.setMax(100);
                progressBar.setSecondaryProgress(100);
                progressing = false;
                onProgressFinished();
            }
        });

        // create an animator that will be used to fade out the background
        final Drawable background = getBackground();
        if (background != null) {
            // 51 of 255 is 20% alpha, the dimmed idle look that every fade returns to.
            background.setAlpha(51);

            backgroundAnimator = ObjectAnimator.ofInt(background, "alpha", 255, 51);
            animators.add(backgroundAnimator);
            backgroundAnimator.setInterpolator(new LinearInterpolator());

            backgroundAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    background.setAlpha(51);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    background.setAlpha(51);
                }

                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    background.setAlpha(51);
                }
            });
        }

        // Captured once, so a later setGroup does not change the end color.
        final int groupColor = GroupColors.colorForGroup(getGroup());

        // The label goes from black to the group color over the shot.
        textColorAnimator = ObjectAnimator.ofObject(label, "textColor", new ArgbEvaluator(),
                                Color.BLACK, GroupColors.colorForGroup(getGroup()));
        animators.add(textColorAnimator);
        textColorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        textColorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                label.setTextColor(groupColor);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                label.setTextColor(groupColor);
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                label.setTextColor(groupColor);
            }
        });

        // add loop-pad progress animator
        // it just pulsing the alpha channel of background
        pulseAnimator = ObjectAnimator.ofInt(background, "alpha", 76, 153); // 30%..60%
        // Alpha 76..153 of 255 (30%..60%), 300ms each way with reversing repeat. It runs until
        // applySelected or play() cancels it.
        animators.add(pulseAnimator);
        pulseAnimator.setInterpolator(new LinearInterpolator());
        pulseAnimator.setDuration(300);
        pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);

        // add "tick" animator
        playingDrawable = AppUtils.getDrawableById(R.drawable.progress);
        // Mutate so changing the tick alpha does not affect other users of the same drawable
        // resource.
        playingDrawable.mutate();
        if (playingDrawable instanceof LayerDrawable) {
            Drawable tick = ((LayerDrawable) playingDrawable).findDrawableByLayerId(R.id.tick);
            if (tick != null) {
                // One blink: fade in over 200ms, then one reversed repeat fades out, 400ms in
                // total.
                tickAnimator = ObjectAnimator.ofInt(tick, "alpha", 0, 255);
                animators.add(tickAnimator);
                tickAnimator.setInterpolator(new LinearInterpolator());
                tickAnimator.setDuration(200);
                tickAnimator.setRepeatCount(1);
                tickAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            }
        }

        infinityImage = findViewById(R.id.progress_infinity);
        infinityImage.setVisibility(isLoop() ? View.VISIBLE : View.INVISIBLE);

        // In the layout editor stoppedDrawable stays null and the label shows ids instead of the
        // title.
        if (isInEditMode()) {
            // under the editor (for testing and alternate GUI building/editing),
            // display group and sample number in the text label
            label.setText(String.format(Locale.US, "gr:%d;sm:%d", group, sample));
        } else {
            // set label text color according to group color
            label.setTextColor(GroupColors.colorForGroup(getGroup()));

            // make and set up the drawable tinted with the group color
            stoppedDrawable = AppUtils.getDrawableById(R.drawable.progress_stopped).mutate();
            DrawableCompat.setTint(stoppedDrawable, GroupColors.colorForGroup(getGroup()));
            infinityImage.setImageDrawable(stoppedDrawable);
        }
    }

    /**
     * Runs on every end or cancel of the progress animator.
     */
    private void onProgressFinished() {
        if (player != null && !stopping) {
            // notify the player unless the progress was cancelled by a stop
            player.setPadStopped(group, sample);
        }
    }

    /**
     * Requires a non-null engine. Set group, sample and loop first, since they are passed to the
     * engine here. The old engine is unregistered so it stops calling this pad.
     */
    public void setPlayer(AudioEngine player) {
        if (this.player != null) {
            this.player.removeListener(this);
        }

        this.player = player;
        this.player.addListener(this);
        this.player.addPadToGroup(getGroup(), getSample(), isLoop());
    }

    /**
     * These setters only store the value. Colors, indicator visibility and engine setup from init
     * and setPlayer are not redone.
     */
    public void setSample(int sample) {
        this.sample = sample;
    }

    public int getSample() {
        return sample;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getGroup() {
        return group;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean isLoop() {
        return loop;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Looked up by id because init calls this before inflation, while the label field is still
     * null.
     */
    public void setTitle(String title) {
        this.title = title;
        final TextView label = findViewById(R.id.label);
        if (label != null) {
            label.setText( TextUtils.isEmpty(this.title) ? "" : this.title );
        }
    }

    /**
     * Children draw after onDraw, so the foreground ends up above the background but beneath the
     * children. This only runs while setWillNotDraw(false) is in effect.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (foregroundDrawable != null) {
            foregroundDrawable.draw(canvas);
        }
    }

    /**
     * A second tap on a selected loop pad stops it; any other tap starts the sound. A loop pad
     * pulses until onShotLength reports it selected.
     */
    public void play() {
        if (sample < 0 || player == null) {
            return;
        }

        if (loop && selected) {
            // stop playing loop-sound
            player.stopColumn(getGroup(), getSample());
        } else {
            // tell the engine to play the sound
            player.setPlayColumn(getGroup(), getSample(), isLoop());

            if (isLoop()) {
                // start the pulsing alpha animation
                pulseAnimator.cancel();
                pulseAnimator.start();
            }
        }
    }

    /**
     * Playing on ACTION_DOWN starts the sound at touch rather than at release. Passing the event
     * on keeps the pressed state, hotspot and click handling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // add the whole ring clicked reaction
            play();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // set correct state of the foreground drawable
        if (foregroundDrawable != null && foregroundDrawable.isStateful()) {
            foregroundDrawable.setState(getDrawableState());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // adjust foreground drawable size
        if (foregroundDrawable != null) {
            foregroundDrawable.setBounds(0, 0, w, h);
        }
    }

    /**
     * Super is not called: the pad takes the spec sizes whatever the mode and measures only the
     * indicators and the label. The indicator is small when half the height minus padding is below
     * the large size. E.g. height 200 and padding 6+6 leave 88, so a 96px large size gives the
     * small layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // reset label visibility before calculations
        label.setVisibility(View.VISIBLE);

        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        final int largeSize = getContext().getResources().getDimensionPixelSize(R.dimen.indicator_large_size);
        final int smallSize = getContext().getResources().getDimensionPixelSize(R.dimen.indicator_small_size);

        // check for the available free space: if the there is not enough place for the indicator, layout it smaller
        boolean smallLayout = (((height / 2) - getPaddingBottom() - getPaddingTop()) < largeSize);
        final int indicatorSize = smallLayout ? smallSize : largeSize;

        // adjust padding, set top margin for the label
        ((MarginLayoutParams) label.getLayoutParams()).topMargin = getContext().getResources().getDimensionPixelSize(smallLayout ? R.dimen.sb_padding_top_small : R.dimen.sb_padding_top_large);

        // measure the progress container and the infinity image
        final int indicatorSizeSpec = MeasureSpec.makeMeasureSpec(indicatorSize, MeasureSpec.EXACTLY);
        infinityImage.measure(indicatorSizeSpec, indicatorSizeSpec);
        progressContainer.measure(indicatorSizeSpec, indicatorSizeSpec);

        // measure the label
        measureChild(label, widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(width, height);

        // make the label visible (if we can)
        View indicator = isLoop() ? infinityImage : progressContainer;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) label.getLayoutParams();
        // The label is hidden when the indicator, label and their vertical margins exceed the
        // inner height. E.g. inner height 188 against 96+40+margins.
        int all = ( (height - (getPaddingTop() + getPaddingBottom())) );
        int need = (indicator.getMeasuredHeight() + label.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + lp2.topMargin + lp2.bottomMargin);
        if ( all < need) {
            label.setVisibility(View.GONE);
        } else {
            label.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Lays out only the indicator for the current mode and the label; FrameLayout's own child
     * layout is not used.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // define available layout space
        final int availableTop = getPaddingTop();
        final int availableBottom = bottom - top - getPaddingBottom();
        final int availableLeft = getPaddingLeft();
        final int availableRight = right - left - getPaddingRight();

        // layout the progress container or infinity image
        View indicator = isLoop() ? infinityImage : progressContainer;
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        final int progressWidth = indicator.getMeasuredWidth();
        final int progressHeight = indicator.getMeasuredHeight();
        final int availableHorizontal = availableRight - availableLeft;
        // With the label shown, the indicator moves up by half the label height so the pair sits
        // centered. E.g. label 40 lifts it 20px.
        final int paddingCompensation = label.getVisibility() == View.VISIBLE ? label.getMeasuredHeight() / 2 : 0;
        int childLeft = (((availableHorizontal - progressWidth) / 2) + availableLeft + lp.leftMargin) - lp.rightMargin;
        int childTop = ((availableTop + ((availableBottom - availableTop - progressHeight) / 2)) + lp.topMargin - lp.bottomMargin) - paddingCompensation;
        indicator.layout(childLeft, childTop, childLeft + progressWidth, childTop + progressHeight);

        if (label.getVisibility() == View.VISIBLE) {
            // layout the main label
            final int textWidth = label.getMeasuredWidth();
            final int textHeight = label.getMeasuredHeight();
            final FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) label.getLayoutParams();
            final int labelLeft = (availableLeft + ((availableHorizontal - textWidth) / 2) + lp2.leftMargin) - lp2.rightMargin;
            // The label sits directly under the indicator, separated by both margins.
            childTop = childTop + progressHeight + lp.bottomMargin + lp2.topMargin;
            label.layout(labelLeft, childTop, labelLeft + textWidth, childTop + textHeight);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidations from the foreground's callback redraw this view.
        return super.verifyDrawable(who) || (who == foregroundDrawable);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (foregroundDrawable != null) {
            foregroundDrawable.jumpToCurrentState();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (foregroundDrawable != null) {
            // Ripple hotspot follows the touch point on API 21+.
            foregroundDrawable.setHotspot(x, y);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (foregroundDrawable != null) {
            foregroundDrawable.setVisible(visibility == View.VISIBLE, false);
        }
    }

    @Override
    public void setForeground(Drawable drawable) {
        // Uses a drawable of its own instead of FrameLayout's. The old drawable's callback is
        // cleared before switching. setWillNotDraw(false) is required, or onDraw is skipped.
        if (foregroundDrawable != drawable) {
            if (foregroundDrawable != null) {
                foregroundDrawable.setCallback(null);
                unscheduleDrawable(foregroundDrawable);
            }

            foregroundDrawable = drawable;

            if (foregroundDrawable != null) {
                setWillNotDraw(false);
                foregroundDrawable.setCallback(this);
                if (foregroundDrawable.isStateful()) {
                    foregroundDrawable.setState(getDrawableState());
                }
            } else {
                setWillNotDraw(true);
            }
            requestLayout();
            invalidate();
        }
    }

    /**
     * For loop pads this callback is the selection signal: the same sample selects, and another
     * sample in the same group deselects. Shots in other groups are ignored. For one-shots, other
     * samples and lengths of 0 or below are ignored. All three animators restart with length used
     * as milliseconds.
     */
    @Override
    public void onShotLength(int group, int sample, long length) {
        if (isLoop()) {
            if (this.sample == sample) {
                // selected
                applySelected(true);
            } else if (this.group == group) {
                // deselected
                applySelected(false);
            }
            return;
        }

        if (this.sample != sample || length <= 0) return;

        // -------------------------------------------------------------------------------------------
        // [IMPORTANT!] Only one-shot samples are handled below. Loop-samples have been handled above!
        // -------------------------------------------------------------------------------------------

        // stop the progress animation if it is currently running
        if (progressAnimator.isRunning()) {
            // Cancelling runs the reset listener with stopping false, so the engine gets
            // setPadStopped before the restart.
            progressAnimator.cancel();
        }

        // set duration to the length, and start the animator
        progressAnimator.setDuration(length);
        // Clearing the secondary ring leaves only the filling progress visible during the shot.
        progressBar.setSecondaryProgress(0);
        progressAnimator.start();

        if (backgroundAnimator != null) {
            // stop the animation if it is currently running
            if (backgroundAnimator.isRunning()) {
                backgroundAnimator.cancel();
            }

            // adjust animation duration and start it
            backgroundAnimator.setDuration(length);
            backgroundAnimator.start();
        }

        if (textColorAnimator != null) {
            if (textColorAnimator.isRunning()) {
                textColorAnimator.cancel();
            }

            textColorAnimator.setDuration(length);
            textColorAnimator.start();
        }

        progressing = true;
    }

    /**
     * Matches on sample only, not group. A loop pad is deselected. A one-shot stops its animators.
     */
    @Override
    public void onPadStopped(int group, int sample) {
        // if it's the same sound stop animation immediately
        if (this.sample != sample ) {
            return;
        }

        if (isLoop()) {
            applySelected(false);
            return;
        }

        // -------------------------------------------------------------------------------------------
        // [IMPORTANT!] Only one-shot samples are handled below. Loop-samples have been handled above!
        // -------------------------------------------------------------------------------------------
        stopping = true;

        // stop progress animator if it is running
        if (progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }

        if (backgroundAnimator != null && backgroundAnimator.isRunning()) {
            backgroundAnimator.cancel();
        }

        if (textColorAnimator != null && textColorAnimator.isRunning()) {
            textColorAnimator.cancel();
        }
        // Cancel listeners run synchronously, so clearing this only after all the cancels keeps
        // onProgressFinished from calling setPadStopped.
        stopping = false;
    }

    @Override
    public void onRecordSaved(String recordFile) {
        // do nothing (we don't use this callback)
    }

    /**
     * Used as a beat tick for the selected loop pad of this group. It turns the indicator 45° per
     * step value, e.g. 3 gives 135°, and 0..7 covers a full turn. Then it restarts the blink.
     */
    @Override
    public void onLoopTick(int group, int step) {
        if (group != getGroup())
            return;

        if (!selected)
            return;

        infinityImage.setRotation(step * 45);

        if (tickAnimator != null) {
            tickAnimator.cancel();
            tickAnimator.start();
        }
    }

    @Override
    public void onSamplesLoaded() {
        // do nothing (we don't use this callback)
    }

    /**
     * Only for loop pads. The pulse always stops and the alpha is reset. The drawable, text color
     * and rotation change only when the state flips.
     */
    private void applySelected(boolean selected) {
        if (!loop) return;

        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }

        // set alpha to 100%/20% depending of selected state
        Drawable background = getBackground();
        if (background != null) {
            background.setAlpha(selected ? 255 : 51);
        }

        if (this.selected != selected) {
            this.selected = selected;
            if (this.selected) {
                infinityImage.setImageDrawable(playingDrawable);
                label.setTextColor(Color.BLACK);
            } else {
                DrawableCompat.setTint(stoppedDrawable, GroupColors.colorForGroup(getGroup()));
                infinityImage.setImageDrawable(stoppedDrawable);
                label.setTextColor(GroupColors.colorForGroup(getGroup()));
            }
            infinityImage.setRotation(0);
        }
    }

    public boolean isSelectedLoop()
    {
        return loop && selected;
    }

    public boolean isRunningOneShot()
    {
        return !loop && progressing;
    }
}
