/*
 * Turns horizontal drags on a view into page changes of a ViewFlipper and keeps a row of dot
 * indicators in step. A press records its x position. The first move more than 20 pixels away
 * flips one page: rightward shows the previous page and leftward the next. After that, moveable
 * blocks further flips until the next press or release. Page bounds come from listGrid's size, so
 * listGrid, the flipper's children and pointList are expected to line up by index.
 */
package com.belvitro.assistant.impl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.belvitro.assistant.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ImplViewFlipper implements View.OnTouchListener {

    /**
     * Set on down and up, and cleared by the first move past the threshold in a gesture.
     */
    private boolean moveable = true;
    private float startX = 0;
    private ViewFlipper viewFlipper = null;
    private Context context = null;
    private ArrayList<ImageView> pointList;
    private ArrayList<ArrayList<HashMap<String, Object>>> listGrid = null;

    public ImplViewFlipper(ViewFlipper vf, Context cxt, ArrayList<ImageView> pl,
                           ArrayList<ArrayList<HashMap<String, Object>>> lg){
        this.viewFlipper = vf;
        this.context = cxt;
        this.pointList = pl;
        this.listGrid = lg;
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
         switch (motionEvent.getAction()) {
             case MotionEvent.ACTION_DOWN:
                 startX = motionEvent.getX();
                 moveable = true;
                 break;
             case MotionEvent.ACTION_UP:
                 moveable = true;
                 break;
             case MotionEvent.ACTION_MOVE:
                 if (moveable) {
                     // Example: with startX 100, a move to 125 gives 25, which is over 20, so the
                     // previous page shows. A move to 90 gives -10, and nothing happens yet.
                     if (motionEvent.getX() - startX > 20) {
                         moveable = false;
                         int currentView = viewFlipper.getDisplayedChild();
                         // On page 0 no flip occurs, but moveable has already dropped, so this
                         // gesture cannot flip later either.
                         if (currentView > 0) {
                             viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_left_in));
                             viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_right_out));
                             viewFlipper.showPrevious();
                             setPointEffect(currentView-1);
                         }
                     } else if (motionEvent.getX() - startX < -20) {
                         moveable = false;
                         int currentView = viewFlipper.getDisplayedChild();
                         // The last page index is listGrid.size()-1. With 3 grids, a leftward drag
                         // on page 2 does nothing.
                         if (currentView < listGrid.size()-1) {
                             viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_right_in));
                             viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_left_out));
                             viewFlipper.showNext();
                             setPointEffect(currentView+1);
                         }
                     }
                 }
                 break;
         }
         // Returning false leaves the event for the view's own handling.
         return false;
    }

    /**
     * Resets every dot, then darkens the dot of the page now shown.
     */
    private void setPointEffect(int darkPointNum){
        for(int i=0;i<pointList.size();i++){
            pointList.get(i).setBackgroundResource(R.drawable.qian_point);
        }
        pointList.get(darkPointNum).setBackgroundResource(R.drawable.shen_point);
    }
}
