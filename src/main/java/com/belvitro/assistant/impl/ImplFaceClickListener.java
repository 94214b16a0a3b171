/*
 * Toggles the face panel from a click. Opening hides the soft keyboard, sizes the panel to its
 * content and highlights the first page dot. Closing returns the ViewFlipper to page 0 and shrinks
 * the panel to one pixel high. Each change is reported to IFaceImage.
 */
package com.belvitro.assistant.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.belvitro.assistant.R;

import java.util.ArrayList;

/**
 * Opens or closes the face panel on each click. The expanded flag starts from the constructor's
 * value and flips on every click; setExpanded sets it when the panel was closed elsewhere.
 */
public class ImplFaceClickListener implements View.OnClickListener{

    private boolean expanded = false;
    /**
     * context and activity are read only when expanding, to reach the input method service and the
     * currently focused view.
     */
    private Context context;
    private ViewFlipper viewFlipper = null;
    private Activity activity;
    private RelativeLayout faceLayout=null;
    private ImageButton chatBottomLook = null;
    private IFaceImage iFaceImage;
    private ArrayList<ImageView> pointList;
    public ImplFaceClickListener(boolean ex,Context cxt,ViewFlipper vf,Activity act,
                                 RelativeLayout fl,ImageButton cbl,IFaceImage ifi,ArrayList<ImageView> pl){
        this.expanded = ex;
        this.context = cxt;
        this.viewFlipper = vf;
        this.activity = act;
        this.faceLayout = fl;
        this.chatBottomLook = cbl;
        this.iFaceImage = ifi;
        this.pointList = pl;
    }

    @Override
    public void onClick(View view) {
        // On opening, the layout, flag and callback change before dot 0 is highlighted. Dot 0
        // matches the flipper because every collapse path shown resets it to child 0.
        if (expanded) {
            setFaceLayoutExpandState(false);
            expanded = false;
            iFaceImage.expandedState(expanded);
        } else {
            setFaceLayoutExpandState(true);
            expanded = true;
            iFaceImage.expandedState(expanded);
            setPointEffect(0);
        }
    }

    /**
     * Sets the expanded flag alone, after another listener has closed or opened the panel.
     */
    public void setExpanded(boolean ex){
        this.expanded = ex;
    }

    public void setFaceLayoutExpandState(boolean isexpand){
        //折叠
        if(!isexpand){
            viewFlipper.setDisplayedChild(0);
            ViewGroup.LayoutParams params= faceLayout.getLayoutParams();
            // The panel is shrunk to one pixel high instead of being hidden or removed, so it
            // stays in the layout.
            params.height=1;
            faceLayout.setLayoutParams(params);
        }
        //展开
        else{
            InputMethodManager imm = (InputMethodManager)context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when some view in the activity holds focus, because that
            // view's window token is what identifies the window.
            if (activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            ViewGroup.LayoutParams params= faceLayout.getLayoutParams();
            params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            faceLayout.setLayoutParams(params);
        }
    }

    /**
     * Unlike the expand branch above, this only restores the content height. It does not hide the
     * keyboard, change the flag or notify IFaceImage.
     */
    public void showFaceLayout(){
        ViewGroup.LayoutParams params= faceLayout.getLayoutParams();
        params.height= ViewGroup.LayoutParams.WRAP_CONTENT;
        faceLayout.setLayoutParams(params);
    }

    /**
     * Gives every dot the qian_point background, then gives the dot at darkPointNum shen_point.
     * With four dots and an index of 2, only dot 2 differs. The index must fall within pointList.
     */
    public void setPointEffect(int darkPointNum){
        for(int i=0;i<pointList.size();i++){
            pointList.get(i).setBackgroundResource(R.drawable.qian_point);
        }
        pointList.get(darkPointNum).setBackgroundResource(R.drawable.shen_point);
    }
}
