/*
 * A dialog fragment that shows an animated loading image with an optional message. getTheme
 * returns the style chosen in the constructor, which is either the common dialog style or the
 * theme id that was passed in. initView starts the frame animation. setMsg can be used only once
 * the fragment's dialog exists.
 */
package com.ug.sdk.ui.widgets;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.core.R;
import com.ug.sdk.ui.dialog.BaseDialog.BaseDialogFragment;

/**
 * 简单的进度对话框
 */
public class SimpleProgressDialog extends BaseDialogFragment {

	private Activity context;
	int style;
	
	public SimpleProgressDialog(){
		style = ResourceUtils.getResourceID(context, "R.style.ug_common_dialog");
	}
	public SimpleProgressDialog(Activity context){
		style = ResourceUtils.getResourceID(context, "R.style.ug_common_dialog");
		this.context=context;
	}

	public SimpleProgressDialog(Activity context, int themeResId) {
		ResourceUtils.getResourceID(this.context, "R.style.ug_common_dialog");
		this.style = themeResId;
		this.context=context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The container is not used as the parent here, because the dialog window attaches the
		// inflated view.
		return inflater.inflate(R.layout.ug_layout_progress_dialog, container, false);
	}
	
	@Override
	public int getTheme() {
		return style;
	}
	
	@Override
	protected void initView(View v) {
		ImageView img=v.findViewById(R.id.ug_loading_image);
		img.setImageResource(ResourceUtils.getResourceID(context, "R.drawable.ug_loading"));
		// The cast requires that the drawable resource is an animation list; if it is any other
		// kind of drawable, the cast throws.
		AnimationDrawable anim=(AnimationDrawable) img.getDrawable();
		anim.start();
	}
	
	public void setMsg(String text){
		// getDialog() is null until the fragment has created its dialog. The message view stays
		// hidden until a text is set here.
		TextView tv = getDialog().getWindow().findViewById(R.id.ug_loading_msg);
		if(tv!=null){
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		}
	}
}
