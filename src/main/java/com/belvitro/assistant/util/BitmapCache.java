/*
 * Keeps decoded bitmaps in one LRU cache whose byte budget is an eighth of the VM's max heap,
 * shared through _instance. Both GetBitmap overloads look in the cache first, decode on a miss,
 * and store only non-null results. All public methods are synchronized on the instance.
 */
package com.belvitro.assistant.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片缓存的操作类
 */
public class BitmapCache {
	 /**
	  * Capacity and sizeOf both count bytes. A 256 MB max heap gives a 32 MB budget, and a 100x100
	  * ARGB_8888 bitmap costs 400 row bytes × 100 = 40,000.
	  */
	 LruCache<String, Bitmap> m_cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory()) / 8) { //缓存大小为最大内存的1/8
	        @Override
	        protected int sizeOf(String key, Bitmap value) {
	            return value.getRowBytes() * value.getHeight(); //按字节计算图片大小
	        }

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				
			}
	    };
	    
	    public synchronized void clearCache()
	    {
	    	m_cache.evictAll();
	    }
	 /***
	     * 
	     * @param szAssStr 图片路径，同时作为缓存的key
	     * @param ctx
	     * @param from 图片来源
	     * @return
	     */
	    public synchronized Bitmap GetBitmap(String szAssStr,Context ctx,FROM from) {

	        Bitmap _bitmap = m_cache.get(szAssStr);
	        if (_bitmap == null) {
	        	// Only ASSETS is decoded; for URL the bitmap stays null, nothing is cached and
	        	// null is returned.
	        	if(from == FROM.ASSETS)
	        	{
		            InputStream _inputStream = null;
					try {
						_inputStream = ctx.getAssets().open(szAssStr);
						_bitmap = BitmapFactory.decodeStream(_inputStream, null, null);
					} catch (IOException e) {
						e.printStackTrace();
						return null;
					}
		         
	        	}
	            if (_bitmap != null) {
	                m_cache.put(szAssStr, _bitmap);
	            }
	        }
	        return _bitmap;
	    }
	    
	    public synchronized Bitmap GetBitmap(Resources res,int idRes) {

	        // Resource ids are keyed by their decimal string, so an asset path with the same text
	        // shares that cache entry.
	        Bitmap _bitmap = m_cache.get(String.valueOf(idRes));
	        if (_bitmap == null) {
	        	_bitmap = BitmapFactory.decodeResource(res, idRes);
	        	if(_bitmap == null)
	        		return null;
	            m_cache.put(String.valueOf(idRes), _bitmap);
	        }
	        return _bitmap;
	    }
	    
	    public static enum FROM
    	{
	    	URL,//暂时不处理从网上去拿的
	    	ASSETS,//Assets处理的方式
    	}
	    
	    public static BitmapCache _instance = new BitmapCache();
}
