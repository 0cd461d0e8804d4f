/*
 * A search bar that inflates its own layout and shows or hides itself. expandSearch clears old
 * text, shows the mask, focuses the field, posts a runnable that opens the keyboard, notifies the
 * listener and becomes visible. collapseSearch hides the view, clears the text, hides the keyboard
 * and notifies the listener. Each text change switches between the clear button and the mask and
 * passes changed queries to OnSearchChangeListener. The IME search action submits non-blank
 * queries, while touching the mask or tapping cancel collapses the bar.
 */
package mobi.renrodor.locker.view;

import android.content.Context;
import android.os.ResultReceiver;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;

import mobi.renrodor.locker.Interface.ISearchView;
import mobi.renrodor.locker.R;

public class CustomSearchView extends LinearLayoutCompat implements ISearchView {

    private final static String TAG = CustomSearchView.class.getSimpleName();
    private ImageView mSearchClear;
    private View mSearchLayout;
    private View mSearchMask;
    private ImageView mSearchCancel;

    private EditText mSearchEdit;

    private OnSearchChangeListener mOnSearchChangeListener;
    /**
     * Holds the last text reported to the listener, so onQueryTextChange is not called twice for
     * the same text.
     */
    private CharSequence mOldQueryText;
    /**
     * Shared by the clear button, the cancel button and mSearchLayout. A click on mSearchLayout
     * matches neither branch, so its listener only makes that layout absorb the click.
     */
    private final View.OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mSearchClear) {
                onClearClicked();
            } else if (v == mSearchCancel) {
                onCancelClicked();
            }

        }
    };
    private final View.OnTouchListener mOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v == mSearchMask) {
                onMaskTouch();
            }

            // Returning false leaves the mask's own touch handling in place. Collapse runs on any
            // touch event the mask receives, not only on a completed tap.
            return false;
        }
    };
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int after) {
            // Every edit reaches the outer onTextChanged, including the setText("") calls made by
            // clear and collapse.
            CustomSearchView.this.onTextChanged(s);

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private final TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true consumes every editor action, so other actions do nothing.
            if(actionId == EditorInfo.IME_ACTION_SEARCH){// 搜索
                onSubmitQuery();
            }

            return true;
        }
    };

    /**
     * Tries InputMethodManager.showSoftInputUnchecked through reflection, calling it with flags 0
     * and a null ResultReceiver. If that method is missing or throws, it falls back to the public
     * showSoftInput for this view. It is posted rather than run directly, so it runs after the
     * focus change has been handled.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                try {
                    Method method = InputMethodManager.class.getMethod(
                            "showSoftInputUnchecked", int.class,
                            ResultReceiver.class);
                    method.setAccessible(true);
                    method.invoke(imm, 0, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    imm.showSoftInput(CustomSearchView.this, 0);
                }
            }
        }
    };

    public CustomSearchView(Context context) {
        this(context, null);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // All three constructors end here; init runs after super so the inflated layout is
        // attached to a fully built view.
        init(context, attrs, defStyle);
    }

    SearchView searchView;

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Because attachToRoot is true, the layout's views become children of this view, which
        // lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_custom_search_view, this, true);

        mSearchLayout = findViewById(R.id.search_layout);
        mSearchCancel = findViewById(R.id.search_cancel);

        mSearchEdit = findViewById(R.id.search_edit);
        mSearchClear = findViewById(R.id.search_clear);
        mSearchMask = findViewById(R.id.search_mask);

        mSearchClear.setOnClickListener(mOnClickListener);
        mSearchMask.setOnTouchListener(mOnTouchListener);

        mSearchCancel.setOnClickListener(mOnClickListener);

        mSearchEdit.addTextChangedListener(mTextWatcher);

        mSearchEdit.setOnEditorActionListener(mOnEditorActionListener);
        mSearchLayout.setOnClickListener(mOnClickListener);
    }

    private void onClearClicked() {
        // Clearing fires the text watcher, which shows the mask, hides the clear button, and
        // reports "" to the listener if the previous text differed.
        mSearchEdit.setText("");
        Log.d(TAG, "onClearClicked");
    }

    private void onCancelClicked() {
        Log.d(TAG, "onCancelClicked");
        collapseSearch();
    }

    private void onMaskTouch() {
        Log.d(TAG, "onMaskTouch");

        collapseSearch();
    }

    @Override
    public void collapseSearch() {
        // Clearing the text happens after the view is hidden, so the listener gets
        // onQueryTextChange("") before onSearchCollapsed.
        this.setVisibility(GONE);
        Log.d(TAG, "collapseSearch");
        clearSearchText();
        // This also removes any pending keyboard runnable, so a quick expand then collapse does
        // not reopen the keyboard.
        setImeVisibility(false);
        super.clearFocus();

        if(null != mOnSearchChangeListener){
            mOnSearchChangeListener.onSearchCollapsed();        }
    }

    @Override
    public void expandSearch() {
        Log.d(TAG, "expandSearch");
        // clear any previous query first
        clearSearchText();

        // The mask is forced on here because clearSearchText skips setText when the field is
        // already empty, and then the watcher would not update the views.
        toggleViewStatus(false);

        mSearchEdit.requestFocus();

        setImeVisibility(true);
        if(null != mOnSearchChangeListener){
            mOnSearchChangeListener.onSearchExpanded();
        }
        // The view becomes visible only after the listener has heard onSearchExpanded.
        setVisibility(VISIBLE);
    }

    private void clearSearchText() {
        CharSequence text = mSearchEdit.getText();
        // Skips setText on empty text so no redundant change callback reaches the listener.
        if (!TextUtils.isEmpty(text)) {
            mSearchEdit.setText("");
        }
    }

    private void onTextChanged(CharSequence newText) {
        CharSequence text = mSearchEdit.getText();

        toggleViewStatus(!TextUtils.isEmpty(text));

        // For example, typing "a" and then clearing reports "a" and then "". Setting the same text
        // again reports nothing, because it equals mOldQueryText.
        if (mOnSearchChangeListener != null && !TextUtils.equals(newText, mOldQueryText)) {
            mOnSearchChangeListener.onQueryTextChange(newText.toString());
            Log.d(TAG, "onQueryTextChange newText:" + newText + ", mOldQueryText:" + mOldQueryText);
        }
        // Stored as a String snapshot, because newText may be the live Editable and would
        // otherwise change along with the field.
        mOldQueryText = newText.toString();
    }

    private void toggleViewStatus(boolean hasText) {
        mSearchClear.setVisibility(hasText ? VISIBLE: GONE);
        mSearchMask.setVisibility(hasText ? GONE : VISIBLE);
    }

    private void onSubmitQuery() {
        CharSequence query = mSearchEdit.getText();
        // Blank queries are ignored; for example, "  " has a trimmed length of 0, so nothing is
        // submitted and the keyboard stays open.
        if (query != null && TextUtils.getTrimmedLength(query) > 0) {
            Log.d(TAG, "onQueryTextSubmit query:" + query);

            boolean handle = false;
            if (mOnSearchChangeListener != null) {
                handle = mOnSearchChangeListener.onQueryTextSubmit(query.toString());
            }

            // A listener that returns true keeps the keyboard open. With no listener, or a false
            // return, the keyboard is hidden.
            if (!handle) {
                setImeVisibility(false);
            }
        }
    }

    private void setImeVisibility(final boolean visible) {
        if (visible) {
            post(mShowImeRunnable);
        } else {
            // Cancels a show request that is still queued, so hiding wins over an earlier
            // expandSearch.
            removeCallbacks(mShowImeRunnable);
            // Hide the keyboard
            InputMethodManager imm = (InputMethodManager)
                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }

    @Override
    public void setOnSearchChangeListener(OnSearchChangeListener listener) {
        mOnSearchChangeListener = listener;
    }

    /**
     * Only the boolean from onQueryTextSubmit is read by this class; the return values of the
     * other three methods are ignored.
     */
    public interface OnSearchChangeListener {
        boolean onQueryTextChange(String newText);

        boolean onQueryTextSubmit(String query);

        boolean onSearchExpanded();

        boolean onSearchCollapsed();
    }

    @Override
    public boolean isExpand() {
        // Expanded means exactly VISIBLE, so both INVISIBLE and GONE count as collapsed.
        return getVisibility() == VISIBLE;
    }

    @Override
    public View produceView() {
        return this;
    }

}
