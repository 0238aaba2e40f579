/*
 * Compound view that inflates a title-bar layout into itself and starts with an empty title. It
 * exposes setters for the title text and for the back button's click handler.
 */
package com.quanotra.mih.Controllers.Others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanotra.mih.R;

/**
 * This is a Android Widget that Simulates the Android Title Bar
 * with a title and a back button.
 */
public class SimpleTitleBar extends RelativeLayout {

    private Context mContext;
    private View view;

    private TextView tv_title;
    View iv_bace;


    public SimpleTitleBar(Context context, AttributeSet attrs){
        super(context, attrs);
        this.mContext = context;
        // In the layout editor, inflation is skipped, which leaves view and both child fields
        // null.
        if (!isInEditMode()) {
            initLayoutInflater();
        }
    }


    private void initLayoutInflater() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attached with this bar as root, so the returned view is this bar itself.
        view = inflater.inflate(R.layout.simple_titlebar, this);
        tv_title = (TextView) view.findViewById(R.id.txt_title);
        setTitle("");

        iv_bace = view.findViewById(R.id.backBtn);
    }

    public void setBackButtonOnClickListener(OnClickListener ocl){

        // Looks the back button up again if it was not found at inflation time.
        if(iv_bace == null)iv_bace = view.findViewById(R.id.backBtn);
        iv_bace.setOnClickListener(ocl);
    }

    /**
     * set Title
     */
    public void setTitle(String title) {
        tv_title.setText(title);
    }
}
