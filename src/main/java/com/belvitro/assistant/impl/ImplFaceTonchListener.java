/*
 * Repeats the collapse steps of ImplFaceClickListener with its own references to the panel views.
 * It never reads its own expanded flag, and it does not update the click listener's flag either.
 */
package com.belvitro.assistant.impl;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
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
 * Closes the face panel on every touch of the view it is attached to, and tells the callback.
 */
public class ImplFaceTonchListener implements View.OnTouchListener {
    private boolean expanded = false;
    private Context context;
    private ViewFlipper viewFlipper = null;
    private Activity activity;
    private RelativeLayout faceLayout=null;
    private ImageButton chatBottomLook = null;
    private IFaceImage iFaceImage;
    private ArrayList<ImageView> pointList;
    public ImplFaceTonchListener(boolean ex,Context cxt,ViewFlipper vf,Activity act,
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

    /**
     * Runs for every action delivered to the view (down, move and up), so the collapse and the
     * false report repeat within one gesture. Returning false leaves the event unconsumed, so the
     * view's own touch handling still runs.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        setFaceLayoutExpandState(false);
        iFaceImage.expandedState(false);
        return false;
    }


    /**
     * Only false is passed here. The expand branch would hide the keyboard through the focused
     * view's window token and restore the content height.
     */
    private void setFaceLayoutExpandState(boolean isexpand){
        //折叠
        if(!isexpand){
            viewFlipper.setDisplayedChild(0);
            ViewGroup.LayoutParams params= faceLayout.getLayoutParams();
            // One pixel high, as in the click listener, so the panel stays in the layout.
            params.height=1;
            faceLayout.setLayoutParams(params);
        }
        //展开
        else{
            InputMethodManager imm = (InputMethodManager)context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            ViewGroup.LayoutParams params= faceLayout.getLayoutParams();
            params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            faceLayout.setLayoutParams(params);
        }
    }

    private void setPointEffect(int darkPointNum){
        for(int i=0;i<pointList.size();i++){
            pointList.get(i).setBackgroundResource(R.drawable.qian_point);
        }
        pointList.get(darkPointNum).setBackgroundResource(R.drawable.shen_point);
    }
}
