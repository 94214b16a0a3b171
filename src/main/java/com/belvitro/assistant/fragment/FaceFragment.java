/*
 * Shows a grid of emoticons described by assets/face/faceconfig.xml. onCreateView calls LoadFace
 * to fill m_FaceArray, then binds the grid to that list, so each cell shows one entry's bitmap
 * from BitmapCache. A tapped cell's FACEINFO is handed to the callback registered through
 * SetOnClickFace.
 */
package com.belvitro.assistant.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ximpleware.EOFException;
import com.ximpleware.EncodingException;
import com.ximpleware.EntityException;
import com.ximpleware.NavException;
import com.ximpleware.ParseException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.belvitro.assistant.R;
import com.belvitro.assistant.util.BitmapCache;
import com.belvitro.assistant.util.SizeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**表情视图*/
@SuppressLint("NewApi")
public class FaceFragment extends Fragment
{
	View view;
	GridView grdFace;
	/**
	 * May be null, in which case grid taps are ignored.
	 */
	OnClickFace m_OnClickFace;
	
	public FaceFragment()
	{}
	/**设置选择表情的处理*/
	public void SetOnClickFace(OnClickFace onclick)
	{
		this.m_OnClickFace=onclick;
	}
	/**选择表情的接口*/
	public interface OnClickFace
	{
		/**当点击某个表情时调用*/
		void OnClick(FACEINFO faceinfo);
	}
	/**表情信息*/
	public class FACEINFO
	{
		/**显示名称*/
		public String szName;
		/**快捷码*/
		public String szQuick;
		/**图片文件名*/
		public String szFilename;
		/**获取图片*/
		public Bitmap GetBitmap()
		{
			// Loaded from the assets path face/ plus the file name read from the entry's FP
			// element.
			return BitmapCache._instance.GetBitmap("face/"+this.szFilename,FaceFragment.this.getActivity(),BitmapCache.FROM.ASSETS);
		}
	}
	/**表情列表*/
	ArrayList<FACEINFO> m_FaceArray=new ArrayList<FaceFragment.FACEINFO>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		this.view = View.inflate(getActivity(), R.layout.faceview,null);
		this.grdFace=(GridView)this.view.findViewById(R.id.grd_face);
		// Runs before setAdapter, so the adapter sees the complete list.
		this.LoadFace();	
		//绑定数据
		this.grdFace.setAdapter(new BaseAdapter(){
			public View getView(int position,View convertView,ViewGroup parent){
				ImageView img=new ImageView(FaceFragment.this.getActivity());
				// Every cell is a new 108x108 ImageView; convertView is not reused.
				SizeUtil.setSize(108, 108, img);
				FACEINFO faceinfo=m_FaceArray.get(position);
				Bitmap bmp=faceinfo.GetBitmap();
				img.setImageBitmap(bmp);
				return img; 
			}
			public long getItemId(int position) {
				return position;
			}
			public Object getItem(int position) 
			{
				return m_FaceArray.get(position);
			}
			public int getCount() 
			{
				return m_FaceArray.size();
			}
		});
		this.grdFace.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				if(m_OnClickFace!=null)
					m_OnClickFace.OnClick(m_FaceArray.get(position));
			}
		});
		return this.view;
	}
	
	void LoadFace()
	{
		// Clears the list first, so a repeated onCreateView does not append duplicate entries.
		this.ReleaseFace();
		try {
			InputStream istream=getResources().getAssets().open("face/faceconfig.xml");
			ByteArrayOutputStream sb=new ByteArrayOutputStream();
			byte[] buf=new byte[1000];
			// Reads in 1000-byte chunks up to the end of the stream; the bytes are kept whole, so a
			// character split between two chunks stays one character.
			for(;;)
			{
				int readSize=istream.read(buf);
				if(readSize<=0)
					break;
				sb.write(buf,0,readSize);
			}
			istream.close();
			VTDGen vg=new VTDGen();
			vg.setDoc(sb.toByteArray());
			// Parses without namespace awareness.
			vg.parse(false);
			VTDNav vn=vg.getNav();
			// Expects a root FS containing FC elements, each with FP (file), FN (name) and HK
			// (shortcut) children. Child elements with any other name are skipped, and missing
			// ones leave that field null.
			if(vn.matchElement("FS"))
			{
				if(vn.toElement(VTDNav.FC, "FC"))
				{
					for(;;)
					{
						FACEINFO faceinfo=new FACEINFO();
						// Steps from the current FC down to its first child; the do-while then
						// visits each child sibling in turn.
						vn.toElement(VTDNav.FC);
						do{
							String itemname=vn.toString(vn.getCurrentIndex());
							if(itemname.equals("FP"))
								faceinfo.szFilename=vn.toString(vn.getText());
							else if(itemname.equals("FN"))
								faceinfo.szName=vn.toString(vn.getText());
							else if(itemname.equals("HK"))
								faceinfo.szQuick=vn.toString(vn.getText());
						}while(vn.toElement(VTDNav.NS));
						this.m_FaceArray.add(faceinfo);
						
						// Returns to the parent FC and moves to the next sibling element, ending
						// the loop when none is left.
						vn.toElement(VTDNav.P);
						if(!vn.toElement(VTDNav.NS))
							break;
					}
				}
			}
		} catch (IOException e) {
			// On any I/O or parse failure the trace is printed and the grid shows whatever entries
			// were added before the failure.
			e.printStackTrace();
		} catch (EncodingException e) {
			e.printStackTrace();
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (EntityException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NavException e) {
			e.printStackTrace();
		}
	}
	void ReleaseFace()
	{
		this.m_FaceArray.clear();
	}
}
