/*
 * Builds the emoji picker pages and sizes the panel to the soft keyboard. addGridView turns each
 * group in Constant.listGrid into a seven-column grid page on the ViewFlipper. It adds a page-dot
 * image to pagePoint and pointList in the same loop, so dot i matches page i. getKeyBoardY watches
 * layout passes and measures the keyboard into the shared Constant.keyBoardY. On a later pass it
 * sets the face panel to that height and removes its listener.
 */
package com.belvitro.assistant.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.belvitro.assistant.R;
import com.belvitro.assistant.adapter.FaceAdapter;
import com.belvitro.assistant.config.Constant;
import com.belvitro.assistant.impl.ImplViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于发贴和回帖的表情界面
 */
@SuppressLint("NewApi") public class AddFaceGridView 
{
	private Context context = null ; //上下文
	private ViewFlipper viewFlipper = null;
	private ArrayList<ArrayList<HashMap<String, Object>>> listGrid = null;//listGrid
	/**
	 * Page-dot images, one per grid page, filled by addGridView and also handed to each page's
	 * touch listener.
	 */
	private ArrayList<ImageView>pointList;
	private EditText editText;
	private LinearLayout pagePoint = null;
	
    //构造方法
	public AddFaceGridView(Context context , ViewFlipper viewFlipper ,
			ArrayList<ImageView> pointList ,
			EditText editText, LinearLayout pagePoint){
	    this.context = context;
	    this.viewFlipper = viewFlipper;
	    this.pointList = pointList;
	    this.editText = editText;
	    this.pagePoint = pagePoint;
	}  
	
	/**
	 * Call this once per ViewFlipper; a second call appends another full set of pages and dots.
	 */
	public void addGridView() 
	{
		listGrid = Constant.listGrid;
		for (int i = 0 ; i < listGrid.size() ; i++)
		{
			final View view = LayoutInflater.from(context).inflate(R.layout.view_item, null);
			GridView gv = (GridView) view.findViewById(R.id.myGridView);
			gv.setNumColumns(7);
			
			// A transparent selector hides the default highlight on tapped cells.
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			
			// One adapter per page both renders that group and serves as the click listener, and
			// it receives the target EditText.
			FaceAdapter myFaceAdapter = new FaceAdapter(context, listGrid.get(i) , editText);
			
			gv.setAdapter(myFaceAdapter);
			gv.setOnItemClickListener(myFaceAdapter);
			
			// Touch events on each grid go to an ImplViewFlipper given the flipper, the dot list
			// and all page groups.
			gv.setOnTouchListener(new ImplViewFlipper(viewFlipper, context, pointList, listGrid));
			viewFlipper.addView(view);
			
			
			
			//动态生成页码点
            final View imageView = LayoutInflater.from(context).inflate(R.layout.point_image_layout, null);
	               
            ImageView iv = (ImageView)imageView.findViewById(R.id.pointImageView);
            // Every dot starts with the same drawable; nothing here marks the current page.
            iv.setBackgroundResource(R.drawable.qian_point);  
            pagePoint.addView(imageView);  
            pointList.add(iv); 
		}  
	}
    
    /**
     * 获取键盘的高度
     * @param  resize
     * @param  context
     */
    public void getKeyBoardY(final View resize, final Context context , final View faceLayout , final Activity activity){
    	
        //监听键盘的弹出动作
        final ViewTreeObserver observer = resize.getViewTreeObserver();  
        
        // The listener runs on every global layout until a height over 100 px is known and the
        // panel has been sized.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
                    @Override  
                    public void onGlobalLayout() {  
                    	int screenHeight;
                        // A stored height above 100 px, even one measured by an earlier instance,
                        // skips measuring and goes straight to sizing the panel.
                        if(Constant.keyBoardY > 100)
                    	{
	                        ViewGroup.LayoutParams lp = faceLayout.getLayoutParams();  		  
	                        lp.height = Constant.keyBoardY;  
	                        faceLayout.setLayoutParams(lp);  
	                          
	                        //键盘弹出时平移窗口，并默认隐藏键盘
	                        activity.getWindow().setSoftInputMode(  
	                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |  
	                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
                                
                            // removeGlobalOnLayoutListener is the only choice below Jelly Bean,
                            // because removeOnGlobalLayoutListener exists only from that level on.
                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
        						resize.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        			        } else {
        						resize.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        			        }
                    	}
                        else
                        {
                            Rect r = new Rect();                             
                            resize.getWindowVisibleDisplayFrame(r);  
                            screenHeight = resize.getRootView().getHeight();    
                            // Root height minus the visible frame height. For example, a 1920 px
                            // root with a visible frame of 0..1100 gives 820, and subtracting a 60
                            // px status bar leaves 760 to store.
                            int heightDifference = screenHeight - (r.bottom - r.top);  
                            // The status bar height is looked up by name and subtracted only if
                            // the resource exists.
                            int resourceId = context.getResources().getIdentifier("status_bar_height","dimen", "android");  
                            if (resourceId > 0){  
                                heightDifference -= context.getResources().getDimensionPixelSize(resourceId);  
                            }  
                            // Differences of 100 px or less are not stored, so the listener keeps
                            // measuring on later layouts.
                            if (heightDifference > 100) {         
                            	Constant.keyBoardY = heightDifference;
                            }	    
                        }
                    }  
                }  
                
        );  	
    }
}
