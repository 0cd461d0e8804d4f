/*
 * Stand-in for com.mikepenz:crossfader, which no registry serves: written for this app from its
 * callers, with only the members they use. The content view keeps its place in the layout, inside a
 * SlidingPaneLayout beside a panel that holds the wide first view over the narrow second one; the
 * two crossfade as the pane opens and closes, and the open state travels through the Bundle.
 */
package com.mikepenz.crossfader;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Crossfader<T extends SlidingPaneLayout> {

    private static final String BUNDLE_CROSS_FADED = "bundle_crossfader_cross_faded";

    private View mContent;
    private View mFirst;
    private int mFirstWidth;
    private View mSecond;
    private int mSecondWidth;
    private boolean mGmailStyleSwiping;
    private Bundle mSavedInstance;
    private T mPane;

    public Crossfader<T> withContent(View content) {
        mContent = content;
        return this;
    }

    public Crossfader<T> withFirst(View first, int width) {
        mFirst = first;
        mFirstWidth = width;
        return this;
    }

    public Crossfader<T> withSecond(View second, int width) {
        mSecond = second;
        mSecondWidth = width;
        return this;
    }

    /**
     * The content is not dimmed while the pane slides open.
     */
    public Crossfader<T> withGmailStyleSwiping() {
        mGmailStyleSwiping = true;
        return this;
    }

    public Crossfader<T> withSavedInstance(Bundle savedInstance) {
        mSavedInstance = savedInstance;
        return this;
    }

    @SuppressWarnings("unchecked")
    public Crossfader<T> build() {
        Context context = mContent.getContext();
        ViewGroup parent = (ViewGroup) mContent.getParent();
        int index = parent.indexOfChild(mContent);
        ViewGroup.LayoutParams contentParams = mContent.getLayoutParams();
        parent.removeView(mContent);

        mPane = (T) new SlidingPaneLayout(context);
        FrameLayout panel = new FrameLayout(context);
        panel.addView(mFirst, new FrameLayout.LayoutParams(mFirstWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        panel.addView(mSecond, new FrameLayout.LayoutParams(mSecondWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        mPane.addView(panel, new SlidingPaneLayout.LayoutParams(mFirstWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        // The narrow second view stays in sight beside the content while the pane is closed.
        SlidingPaneLayout.LayoutParams params = new SlidingPaneLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = mSecondWidth;
        mPane.addView(mContent, params);
        parent.addView(mPane, index, contentParams);

        if (mGmailStyleSwiping) {
            mPane.setSliderFadeColor(Color.TRANSPARENT);
        }
        mPane.setPanelSlideListener(new SlidingPaneLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                fade(slideOffset);
            }
        });

        boolean open = mSavedInstance != null && mSavedInstance.getBoolean(BUNDLE_CROSS_FADED, false);
        if (open) {
            mPane.openPane();
        } else {
            mPane.closePane();
        }
        fade(open ? 1 : 0);
        return this;
    }

    /**
     * At 0 (closed) only the second view shows, at 1 (open) only the first.
     */
    private void fade(float offset) {
        mFirst.setAlpha(offset);
        mFirst.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
        mSecond.setAlpha(1 - offset);
        mSecond.setVisibility(offset < 1 ? View.VISIBLE : View.GONE);
    }

    public void crossFade() {
        if (isCrossFaded()) {
            mPane.closePane();
        } else {
            mPane.openPane();
        }
    }

    public boolean isCrossFaded() {
        return mPane.isOpen();
    }

    public T getCrossFadeSlidingPaneLayout() {
        return mPane;
    }

    public Bundle saveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean(BUNDLE_CROSS_FADED, isCrossFaded());
        }
        return savedInstanceState;
    }
}
