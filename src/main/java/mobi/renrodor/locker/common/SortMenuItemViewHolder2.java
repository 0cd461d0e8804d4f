/*
 * Stores a row's title, left and right option texts, tags, click listeners and selection.
 * getItemView then inflates a new row and applies everything stored so far. The setters only
 * record values, so they must run before getItemView to take effect. Each getItemView call
 * inflates a fresh view and points the view fields at it.
 */
package mobi.renrodor.locker.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mobi.renrodor.locker.R;

public class SortMenuItemViewHolder2 {
	private Context context;
	private TextView tvCategory;
	private TextView tvLeft;
	private TextView tvRight;
	private View bottomLine;
	private CharSequence title;
	private CharSequence left;
	private CharSequence right;
	private boolean showBottomline;
	private boolean isLeftSelected;
	private boolean isRightSelected;
	private View.OnClickListener leftClick;

	private View.OnClickListener rightClick;
	private View itemView;
	private Integer leftTag;
	private Integer rightTag;

	public SortMenuItemViewHolder2(Context context) {
		this.context = context;
	}

	/**
	 * Inflating with a null parent means the row root's layout_ attributes from XML are not
	 * applied until a parent adds it.
	 */
	public View getItemView() {
	itemView=	LayoutInflater.from(context).inflate(R.layout.item_sort_popuwindow_item2, null);
	
	tvCategory=itemView.findViewById(R.id.item_content);
	tvLeft=itemView.findViewById(R.id.tv_left);
	tvRight=itemView.findViewById(R.id.tv_right);
	bottomLine=itemView.findViewById(R.id.bottom_line);

	if(title!=null){
		tvCategory.setText(title);
	}

		// A null left or right text hides that option with GONE, so it takes no space.
		if(left!=null){
			tvLeft.setText(left);
			tvLeft.setVisibility(View.VISIBLE);
		}else{
			tvLeft.setVisibility(View.GONE);
		}

		if(right!=null){
			tvRight.setText(right);
			tvRight.setVisibility(View.VISIBLE);
		}else{
			tvRight.setVisibility(View.GONE);
		}

		// Tags are applied only after setTag has been called. Until then both stay null and the
		// views keep their own tags.
		if(leftTag!=null){
			tvLeft.setTag(leftTag);
		}
		if(rightTag!=null){
			tvRight.setTag(rightTag);
		}

	// INVISIBLE hides the line but keeps its space in the layout.
	bottomLine.setVisibility(showBottomline?View.VISIBLE: View.INVISIBLE);

		// A null listener is skipped, so the view keeps whatever listener it already had.
		if(leftClick!=null){
			tvLeft.setOnClickListener(leftClick);
		}
		if(rightClick!=null){
			tvRight.setOnClickListener(rightClick);
		}

		// Selection is always applied and defaults to false until updateSelection is called.
		tvLeft.setSelected(isLeftSelected);
		tvRight.setSelected(isRightSelected);

		return itemView;
	}

	public void initText(CharSequence title, CharSequence left, CharSequence right, boolean showBottomline) {
		this.title = title;
		this.left = left;
		this.right = right;
		this.showBottomline = showBottomline;
	}

	public void setClick(View.OnClickListener leftClick,View.OnClickListener rightClick) {
		this.leftClick = leftClick;
		this.rightClick = rightClick;

	}
	/**
	 * The ints are boxed here, so after this call both tags count as set even when a value is 0.
	 */
	public void setTag(int leftTag,int rightTag) {
		this.leftTag = leftTag;
		this.rightTag = rightTag;
	}

	public void updateSelection(boolean isLeftSelected, boolean isRightSelected) {
		this.isLeftSelected = isLeftSelected;
		this.isRightSelected = isRightSelected;
	}
}
