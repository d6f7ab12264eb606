/*
 * A SurfaceView that shows video from a native player owned by the VenusActivity instance and
 * places itself in an AbsoluteLayout on numeric commands. mediaControl routes each command to a
 * method that changes layout, state fields or the redraw loop. For player types 1 and 2, a
 * RefreshHandler on the main looper calls update() again and again: update() reads the player
 * state, copies a frame of int pixels into a Bitmap and draws it on the activity's Surface through
 * the matrix built by setPictureFixToHolder. The surface callbacks publish the holder's Surface in
 * m_Instance.mSurface, and for the other types they tell native code through nativeupdatesurface.
 * surfaceLock guards the surface, pixel buffer, bitmap and destination rect across these paths.
 */
package com.calnolor.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.calnolor.video.connection.SystemConnectionManager;

public class MediaView extends SurfaceView implements SurfaceHolder.Callback
{
	//////////////////////////////////////////////////////////////////////////
	public static final int PLAYER_CLOSE = 0;
	/**
	 * update() draws only while the player state is greater than this value, so started, got-info,
	 * paused, buffering and playing all draw, while close and stopped do not.
	 */
	public static final int PLAYER_STOPED = 1;
	public static final int PLAYER_STARTED = 2;
	public static final int PLAYER_GOTINFO = 3;
	public static final int PLAYER_PAUSED = 4;
	public static final int PLAYER_BUFFERING = 5;
	public static final int PLAYER_PLAYING = 6;
	
	/**
	 * Command codes for mediaControl; the comment under each code names its params. Create passes
	 * its params to create() reordered as x=param3, y=param4, w=param1, h=param2.
	 */
	public static final char Enum_CmdType_MP_Create = 0;	
	// param1: w ;	param2: h ;	param3: x ;  param4: y	
	
	public static final char Enum_CmdType_MP_SetHandle = 1;	
	// param1: tmpc handle; 
	
	public static final char Enum_CmdType_MP_SetInfo = 2;
	// param1:RawWidth;		 param2:RawHeight;	
	
	public static final char Enum_CmdType_MP_Normal = 3;
	//param1:win_width; param2:win_height;param3: x; param4:win_y; 
	
	public static final char Enum_CmdType_MP_FullScreen = 4;	
	
	public static final char Enum_CmdType_MP_AudioTrack = 5;	
	// param1: freq;
	// param2: format;
	// param3: channels;
	
	public static final char Enum_CmdType_MP_Stop = 6;	
	
	public static final char Enum_CmdType_MP_Visble = 7;	
	
	public static final char Enum_CmdType_MP_Hidden = 8;
	
	public static final char Enum_CmdType_MP_UrlRoute = 9;	
	// pUrl: route;
	
    public static final char Enum_CmdType_MP_MoveWindow = 10;
    
    /**
     * Any param1 other than 0 or 1 leaves the current setting as it is.
     */
    public static final char Enum_CmdType_MP_SetAutoRotateScreen = 11;
    //param1: 0 => disable; 1 => enable
	    
	/////////////////////////////////////////////////////////////////////////
	private static final int  TMPC_MEDIA_PLAYER = 1;
	/**
	 * Codes compared against MEDIA_PLAYER_TYPE. Types 1 and 2 are drawn in Java by update(). Type
	 * 3 only has its holder resized by update2(). Types 4 and 5 are handed to native code through
	 * nativeupdatesurface.
	 */
	private static final int  PE_MEDIA_PLAYER   = 2;
	private static final int  TMPC_MEDIA_PLAYER_PublicSurface = 3;
	private static final int  PE_MEDIA_PLAYER_OVERLAY = 4;
	private static final int  WD_MEDIA_PLAYER_PublicSurface = 5;
	private int m_TmpcState;
	/**
	 * Size from the SetInfo command. update() and update2() compare it with m_RawWidth/m_RawHeight
	 * and reallocate when they differ.
	 */
	private int m_VideoRawWidth;
	private int m_VideoRawHeight;
	
    /**
     * Set by the surface callbacks. cleanSurface and the Runnable in GetRealSurfaceSize use it
     * without a null check, so they rely on surfaceCreated having run.
     */
    public SurfaceHolder m_Holder=null;
    private VenusActivity m_Instance =null;
    private int m_State ;
    /**
     * Set on the first update() tick; after that, create() no longer paints the black background.
     */
    private boolean m_BViewCreated = false;
    private boolean m_BAutoRotateScreen = true;
    /**
     * Surface frame captured by setPictureFixToHolder; update() skips drawing while it is null.
     */
    private Rect m_RectDest;
    private int m_VideoSurfaceWidth = 1;
    private int m_VideoSurfaceHeight = 1;

    public boolean m_VideoIsFull = false;
    /**
     * Player handle passed to tmpcGetPlayerState; stays 0 until the SetHandle command arrives.
     */
    private int m_g_player_handle = 0;
    /**
     * Target period of one redraw tick in ms. Time spent drawing is subtracted from it, with a
     * floor of 5 ms.
     */
    private long WAIT_TIME = 15;
   
    /**
     * Static, so every MediaView instance shares this one lock.
     */
    private static final Object surfaceLock = new Object();
    
    /**
     * One frame, m_RawWidth*m_RawHeight ints in rows of m_RawWidth. It is replaced together with
     * m_Bitmap so the two sizes match.
     */
    private int[] m_RawPicture;
	private int m_RawWidth = 0;
	private int m_RawHeight = 0;
	private Bitmap m_Bitmap;
	
	// for surface display	
	private Canvas m_Canvas;	
	/**
	 * Null when the scale is exactly 1, so no bitmap filtering is done in that case.
	 */
	private Paint m_Paint;
	private Matrix m_Matrix;

	/**
	 * Draw offset in bitmap coordinates, before the matrix scales and rotates it.
	 */
	private int m_PictureX, m_PictureY;
	private int m_PictureW, m_PictureH;

	/**
	 * Static cache of the last surface frame, so the size getters still return it after m_Holder
	 * becomes null.
	 */
	static Rect rect =null;
	/**
	 * Content size from GetRealSurfaceSize; WDPictureSizeChanged fits this aspect ratio into the
	 * requested window.
	 */
	private int m_RealWidth = 0;
	private int m_RealHeight = 0;
	
	/**
	 * Last window given to create or changeWindow; GetRealSurfaceSize refits to it once the
	 * content size is known.
	 */
	public int m_InitWidth = 0;
	public int m_InitHeight = 0;
	public int m_InitX = 0;
	public int m_InitY = 0;
	
	/**
	 * fullScreen() sets 4 on one branch and resets it to 0 before returning.
	 */
	public static int  m_BFullScreen = 0;
	/**
	 * Set by the caller. The default 0 matches no player type, so the callbacks then do only the
	 * steps common to all types.
	 */
	public int      MEDIA_PLAYER_TYPE = 0;
	public AudioTrack mAudioTrack = null;
	public int audiotrack_buffersize = 0;
	
	
	/**
	 * Leaves m_Instance null and registers no surface callback.
	 */
	public MediaView(Context context) {
		super(context);
	}

	public MediaView(Context context,VenusActivity instance) {
		super(context);
	
		m_Instance = instance;
		
		SurfaceHolder sh = getHolder();
		sh.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);		
		// Registers this view for surfaceCreated/Changed/Destroyed on the holder.
		sh.addCallback(this);//回调函数去处理显示
	}
	
	/**
	 * Drives the redraw loop. Each message runs one tick, and the tick posts the next message
	 * through sleep() while HandlerRun is true.
	 */
	class RefreshHandler extends Handler
	{ 
		
		private boolean HandlerRun = false;		
		public static final int SLEEP_TIME = 0x05;	
		@Override 
		public void handleMessage(Message msg) 
		{ 	
			// Types 4 and 5 do nothing here, so for them no further tick is posted.
			if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER )
				update();
			    else if(MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface)
			    	update2();  	
		}
		
		public void sleep(long delayMillis) 
		{ 
			// Handling any message drops the pending what-0 tick and posts a new one. This keeps
			// at most one tick pending even after the what-11 kicks sent by create and
			// setVisibility.
			this.removeMessages(0);
			this.sendMessageDelayed(obtainMessage(0), delayMillis);	
		} 
		
		public void enable(boolean en)
		{
			HandlerRun = en;
		}
		
		public boolean isRun()
		{
			return HandlerRun;
		}	
		
		public RefreshHandler(Looper l)
		{	
			super(l);
			// For the PE type this raises the main thread's priority, because the drawing runs on
			// that thread.
			if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER)
				Looper.getMainLooper().getThread().setPriority(Thread.MAX_PRIORITY);
		}
		
		
	}; 
	
	
	/**
	 * Bound to the main looper, so update() and update2() run on the UI thread, as the surface
	 * callbacks do.
	 */
	private RefreshHandler m_RedrawHandler = new RefreshHandler(Looper.getMainLooper());
	
	/**
	 * Runs on every size or format change. It republishes the Surface and recomputes the layout
	 * for the active type.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) 
    { 
		 Util.Trace("===surfaceChanged===Start===");	
 		 Util.Trace("*** changed rawWidth: " + m_RawWidth + " rawHeight: " + m_RawHeight);
 		 
    	 m_Holder = holder ;
 		 m_Instance.mSurface = holder.getSurface();
 		 if(MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface )
    	    {
    	    	// For the public-surface type, resizes the holder to the raw size before native
    	    	// code is told about the new surface.
    	    	update2();
    	    	m_Instance.nativeupdatesurface();
    	    }
    	 else if(MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER  ||  MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER )
    	    {
    	    	// Recomputes the draw matrix and offsets for the new frame before the format is
    	    	// set to RGB_565.
    	    	setPictureFixToHolder(m_RawWidth, m_RawHeight, holder);
    	        holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    	    	holder.setFormat(PixelFormat.RGB_565);    	    	
    	    }
    	 else if (MEDIA_PLAYER_TYPE ==  PE_MEDIA_PLAYER_OVERLAY)
    	    {
    	        m_Holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);//Push buffers
    	    	m_Holder.setFormat(PixelFormat.TRANSLUCENT);                   	  	    	
				Rect rect = holder.getSurfaceFrame(); //该Rect代表着SurfaceView在窗口中的位置
				// For example, a frame of (0,0,480,800) gives 480 by 800.
				m_VideoSurfaceWidth = rect.right -rect.left;   //设置surface的宽度 
		        m_VideoSurfaceHeight = rect.bottom -rect.top;  //surface的高度
                m_Instance.nativeupdatesurface();	    
    	    }
    	 else if(MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface )
 	    {
 	    	holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
 	    	
 	    	m_Instance.mSurface = holder.getSurface();
 	    	m_Instance.nativeupdatesurface();
 	    }
    } 

	/**
	 * Publishes the Surface as soon as it exists. Software types also get their transform
	 * computed, so the first frame can be drawn.
	 */
	public void surfaceCreated(SurfaceHolder holder) 
    {
        Util.Trace("===surfaceCreated===Start===");
        Util.Trace("*** created rawWidth: " + m_RawWidth + " rawHeight: " + m_RawHeight);
        Util.Trace("===surfaceCreated===MEDIA_PLAYER_TYPE =" + MEDIA_PLAYER_TYPE);
        
        m_Holder =holder;//赋值，以便向下传
  
    	 
    	if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface )
		{
			// Sizes the surface buffer to the video's raw pixels; the view then scales that buffer
			// to its layout size.
			holder.setFixedSize(m_RawWidth, m_RawHeight);
			holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			
    		m_Instance.mSurface = holder.getSurface();
    		m_Instance.nativeupdatesurface(); //设置surface
		}
    	else if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER)
    	{
    		holder.setType( SurfaceHolder.SURFACE_TYPE_NORMAL);
    		holder.setFormat(PixelFormat.RGB_565);       
    		m_Instance.mSurface = holder.getSurface();
    		setPictureFixToHolder(m_RawWidth, m_RawHeight, holder);   		
    	}
    	else if (MEDIA_PLAYER_TYPE ==  PE_MEDIA_PLAYER_OVERLAY)
	    {
    		m_Holder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);//Push buffers
	    	m_Holder.setFormat(PixelFormat.TRANSLUCENT);
	    	m_Instance.mSurface = m_Holder.getSurface();
	    	setPictureFixToHolder(m_RawWidth, m_RawHeight, m_Holder);	    	
	    	m_Instance.nativeupdatesurface();
	    }
    	else if(MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface )
 	     {
 	    	  holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
 	    	  m_Instance.mSurface = holder.getSurface();
 	    	  m_Instance.nativeupdatesurface();
 	     }
    	
    } 

    
	public void surfaceDestroyed(SurfaceHolder holder) 
    {   
		Util.Trace("====>surfaceDestroyed");
        // Clearing the shared field makes update() and cleanSurface skip drawing until a new
        // surface is created.
        m_Instance.mSurface = null;
        if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface  || MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface)
        	m_Instance.nativeupdatesurface();
    }
    
	/**
	 * One tick for types 1 and 2. It reads the state, draws a frame if one is ready, then posts
	 * the next tick, or paints a black frame once the loop has been disabled.
	 */
	private void update()
	{
		long updatetime = System.currentTimeMillis();
		int l ;
		m_TmpcState = m_Instance.tmpcGetPlayerState(m_g_player_handle);
		m_State = m_TmpcState;

		// First tick only: replaces the black background that create() set.
		if (! m_BViewCreated)
		{
			setBackgroundColor(Color.TRANSPARENT);
			m_BViewCreated = true;
		}
		
		if (m_State > PLAYER_STOPED)
		{
			// Reallocates the buffer and bitmap and recomputes the transform when SetInfo changed
			// the size.
			rawPictureSizeChanged(m_VideoRawWidth, m_VideoRawHeight); 
			
			// tmpcBeginShow reports whether a frame can be shown; each true result is closed by
			// the tmpcEndShow call below.
			boolean flip = m_Instance.tmpcBeginShow();
			if (flip)
			{
				if ( (m_RawPicture != null) && ((l = m_RawPicture.length) != 0) )
				{
					
					// The length is passed in bytes, four per int; for example, 320x240 gives
					// 76800 ints, so 307200 bytes.
					l = m_Instance.tmpcGetRawPicture(m_RawPicture, l << 2);
					
					if (l > 0 || m_RawPicture != null)
					{
						// Copies the whole frame with a row stride of m_RawWidth.
						m_Bitmap.setPixels(m_RawPicture, 0, m_RawWidth,0,0, m_RawWidth, m_RawHeight);
						synchronized (surfaceLock)
						{
							if (m_Instance.mSurface != null)
							{
							    if (m_RectDest != null)
								{
									try{																		
											// Locks only the frame rect. An exception counts as no
											// canvas, so this tick draws nothing.
											m_Canvas = m_Instance.mSurface.lockCanvas(m_RectDest);
										
									}catch(Exception e){m_Canvas = null; e.printStackTrace();}
									if (m_Canvas != null)
									{
									 // The matrix scales and rotates, then the bitmap is drawn at
									 // offsets already divided by the scale.
									 m_Canvas.concat(m_Matrix);
									 
										m_Canvas.drawBitmap(m_Bitmap, m_PictureX, m_PictureY, m_Paint);
										m_Instance.mSurface.unlockCanvasAndPost(m_Canvas);
									}
									else
										Util.Trace("...................... canvas = null");
								}
								else
									Util.Trace("...................... surface = null");
							}
							else
								Util.Trace("...................... surface = null");
						}
						
					}
					else
						Util.Trace("..................... NO pictureBuffer");
				}
				else
				{
					// No buffer yet: nothing is drawn, but the tick below is still scheduled, and
					// the tmpcEndShow() after this branch matches the successful tmpcBeginShow().
					Util.Trace("...................... rawPicture == null!!!");
				}
				m_Instance.tmpcEndShow();
			}
		}

		updatetime = System.currentTimeMillis() - updatetime;
		// For example, 4 ms of work gives a delay of 11 ms; 12 ms of work gives 3 ms, which the
		// floor below raises to 5.
		updatetime = WAIT_TIME - updatetime;

		
		if (updatetime < 5)
			updatetime = 5;
		
		// stop() clears this flag. The loop then ends here, after one last tick that paints the
		// frame black.
		if(m_RedrawHandler.isRun()) // NOTE: it must be call check !!!
		{ 
			m_RedrawHandler.sleep(updatetime);
		}
		else
		{	
			Util.Trace("---STOP REFRESH HANDLER---");
			Util.Trace("---rawWidth=" + m_RawWidth + "  rawHeight=" + m_RawHeight + "---");
			if (m_RawWidth != 0 && m_RawHeight != 0)
			{
				m_RawPicture = new int[m_RawWidth * m_RawHeight];
				if (m_RawPicture != null)
				{
					l = m_RawPicture.length;
					for (int i = 0; i < l; i ++)
						m_RawPicture[i] = 0;//关闭显示，则屏幕为黑色
					// Only null if rawPictureSizeChanged never ran.
					if (m_Bitmap == null)
						m_Bitmap = Bitmap.createBitmap(m_RawWidth, m_RawHeight, Bitmap.Config.RGB_565);
					m_Bitmap.setPixels(m_RawPicture, 0, m_RawWidth,0,0, m_RawWidth, m_RawHeight);
						synchronized (surfaceLock)
						{
							if (m_Instance.mSurface != null && m_RectDest != null)
							{																							
								try{									
									m_Canvas = m_Instance.mSurface.lockCanvas(m_RectDest);								
								}catch(Exception e){m_Canvas = null; e.printStackTrace();}
								if (m_Canvas != null)
								{
								 m_Canvas.concat(m_Matrix);
								 
								 m_Canvas.drawBitmap(m_Bitmap, m_PictureX, m_PictureY, m_Paint);
								 m_Instance.mSurface.unlockCanvasAndPost(m_Canvas);
								}
							}							
						}
						
				}			
			}
		}
	}               
    
	/**
	 * Tick for the public-surface type: native code draws, so it only keeps the holder's fixed
	 * size in step with the raw size.
	 */
	private void update2()
	{
		long updatetime = System.currentTimeMillis();
		m_TmpcState = m_Instance.tmpcGetPlayerState(m_g_player_handle);
		rawPictureSizeChanged2(m_VideoRawWidth, m_VideoRawHeight); 

		updatetime = System.currentTimeMillis() - updatetime;
		updatetime = WAIT_TIME - updatetime;
		
		if (updatetime < 5)
			updatetime = 5;
		
		if(m_RedrawHandler.isRun()) // NOTE: it must be call check !!!
		{ 
			m_RedrawHandler.sleep(updatetime);
		}
	}               
    
	
	/**
	 * Acts only when the size differs from the current one and both sides are positive; zero or
	 * negative sizes keep the old buffers.
	 */
	private void rawPictureSizeChanged(int w, int h)
	{
		if (m_RawWidth != w || m_RawHeight != h)
			if (w > 0 && h > 0)
			{
				m_RawWidth = w;
				m_RawHeight = h;
				Util.Trace("rawPictureSizeChanged");
				Util.Trace("rawW =" + m_RawWidth + "  rawH = " + m_RawHeight);		
				// Swaps the buffer and bitmap under the lock so a draw never sees one without the
				// other.
				synchronized(surfaceLock)
				{
					Util.Trace("new rawPicture");
					m_RawPicture = null;
					m_RawPicture = new int[m_RawWidth * m_RawHeight];

					m_Bitmap = Bitmap.createBitmap(m_RawWidth, m_RawHeight, Bitmap.Config.RGB_565);
				}				
				
				SurfaceHolder holder = getHolder();		
				// Recomputes the scale, rotation and offsets for the new raw size.
				setPictureFixToHolder(m_RawWidth, m_RawHeight, holder);
			}
	}
	
	/**
	 * Same size check as rawPictureSizeChanged, but it only resizes the holder. If m_Holder is
	 * still null, the new size is stored and the holder is left alone.
	 */
	private void rawPictureSizeChanged2(int w, int h)
	{
		
		if (m_RawWidth != w || m_RawHeight != h)
			if (w > 0 && h > 0)
			{					
				m_RawWidth = w;
				m_RawHeight = h;
				
				if(m_Holder!=null) {
					m_Holder.setFixedSize(m_RawWidth, m_RawHeight);
					m_Holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);	
				}					
			}
		
	}
	

	/**
	 * Fits a w by h picture into the holder frame, keeping its aspect ratio and centring it. It
	 * rotates 90 degrees when one is landscape and the other portrait, and stores the matrix,
	 * offsets and paint that update() uses.
	 */
	private void setPictureFixToHolder(int w, int h, SurfaceHolder holder)
    {
		float scale = 1.0f;

		if (holder == null)
		{
			Util.Trace("TMPCPlayer::setPictureFixToHolder: holder = null");
			return;
		}
		
		if (w <= 0 || h <= 0)
		{
			Util.Trace("TMPCPlayer::setPictureFixToHolder: width = " + w + "; height = " + h);
			return;
		}

		Util.Trace("setPictureFixToHolder0");
		synchronized(surfaceLock)
		{
			Util.Trace("setPictureFixToHolder1");
			m_Instance.mSurface = holder.getSurface();
			m_RectDest = holder.getSurfaceFrame();
			m_Matrix = new Matrix();			

			int rectw = (m_RectDest.right - m_RectDest.left);
			int recth = (m_RectDest.bottom - m_RectDest.top);
			
			Util.Trace("rect = " + m_RectDest.left + " " + m_RectDest.top + " "	+ m_RectDest.right + " " + m_RectDest.bottom);
			
			int rotation = 0;
			
			Util.Trace("setPictureFixToHolder2 :" + rectw + "*" + recth + " => "	+ w + "*" + h);

			// A square picture or frame never triggers rotation.
			if (((w > h) && (rectw < recth)) || ((w < h) && (rectw > recth)))
			{
				rotation = 90;
				Util.Trace("rotation = 90");
			}

			if (rotation == 0)
			{
				// Example: w=320, h=240 in an 800x480 frame gives s1=2.5 and s2=2, so scale=2. The
				// picture is 640x480, X=(800-640)/2=80 and Y=0; after the division by scale, X=40
				// and Y=0.
				float s1 = (float) rectw / (float) w;
				float s2 = (float) recth / (float) h;

				if (s1 < s2)
					scale = s1;
				else
					scale = s2;

				m_PictureW = (int) (w * scale);
				m_PictureH = (int) (h * scale);

				if (m_PictureW < rectw)
					m_PictureX = (rectw - m_PictureW) / 2;
				else
					m_PictureX = 0;

				if (m_PictureH < recth)
					m_PictureY = (recth - m_PictureH) / 2;
				else
					m_PictureY = 0;
			}
			else if (rotation == 90)
			{
				// Example: w=320, h=240 in a 480x800 frame gives s1=800/320=2.5 and s2=480/240=2,
				// so scale=2. The picture is 640x480, X=(800-640)/2=80 and Y=-480; after the
				// division, X=40 and Y=-240. The scale-then-rotate matrix maps this to x 0..480
				// and y 80..720, centred in the frame.
				float s1 = (float) recth / (float) w;
				float s2 = (float) rectw / (float) h;

				if (s1 < s2)
					scale = s1;
				else
					scale = s2;

				m_PictureW = (int) (w * scale);
				m_PictureH = (int) (h * scale);

				if (m_PictureW < recth) // In Paint.java the x and y is the
					// location before rotating , so the x, y
					// should plus the winwidth but the height
					// is still winheight.
					m_PictureX = (recth - m_PictureW) / 2;
				else
					m_PictureX = 0;

				if (m_PictureH < rectw)
					m_PictureY = (rectw - m_PictureH) / 2 - rectw;
				else
					m_PictureY = -rectw;
			}

			// The canvas matrix scales the draw position, so the offsets are turned back into
			// unscaled bitmap units.
			m_PictureX = (int) (m_PictureX / scale);
			m_PictureY = (int) (m_PictureY / scale);

			m_Paint = null;
			
			// Bitmap filtering is only needed when the picture is resized.
			if (scale != 1.0f)
			{
				// The bitmap paint is no using when we same size between src
				// and dest
				m_Paint = new Paint();
				m_Paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			}

			// Scale first, then rotate around the origin; the Y offset computed above depends on
			// this order.
			m_Matrix.postScale(scale, scale);
			m_Matrix.postRotate(rotation);				
		}
	}

	// 清屏
	public void cleanSurface(int w,int h)
	{
		// Paints an all-zero w by h bitmap, scaled to fit the holder frame at the origin, over the
		// current surface. It needs m_Holder set. It also overwrites the shared m_PictureX/Y/W/H
		// and m_VideoSurfaceWidth/Height.
		Canvas dummyCanvas = null;
		
		Rect dummyRectDest = m_Holder.getSurfaceFrame();
		Matrix dummyMatrix = new Matrix();
		
		int rectw = (dummyRectDest.right - dummyRectDest.left);
		int recth = (dummyRectDest.bottom - dummyRectDest.top);
		float scale = 1.0f;
		
		float s1 = (float) rectw / (float) w;
		float s2 = (float) recth / (float) h;

		if (s1 < s2)
			scale = s1;
		else
			scale = s2;
		m_PictureW = (int) (w * scale);
		m_PictureH = (int) (h * scale);

		m_PictureX = 0;
		m_PictureY = 0;
		
		dummyMatrix.postScale(scale, scale);
						            
    	m_VideoSurfaceWidth = w;
        m_VideoSurfaceHeight = h;
        
		// A zero size skips the drawing, but the fields above are already updated.
		if (m_VideoSurfaceWidth != 0 && m_VideoSurfaceHeight != 0)
		{
		  int dummyRawWidth = m_VideoSurfaceWidth;
		  int dummyRawHeight = m_VideoSurfaceHeight;
		  int[] dummyRawPicture;
		  dummyRawPicture = new int[dummyRawWidth * dummyRawHeight];
			Bitmap dummyBitmap = null;  

  		if (dummyRawPicture != null)
		  {
		    for (int i = 0; i < dummyRawWidth * dummyRawHeight; i ++)
		    	dummyRawPicture[i] = 0;

		    dummyBitmap = Bitmap.createBitmap(m_VideoSurfaceWidth, m_VideoSurfaceHeight, Bitmap.Config.RGB_565);
								  
			dummyBitmap.setPixels(dummyRawPicture, 0, m_VideoSurfaceWidth,0,0, m_VideoSurfaceWidth, m_VideoSurfaceHeight);	
		     
		      synchronized (surfaceLock)
				{
					if (m_Instance.mSurface!= null&&dummyRectDest != null)
					{
			
						 try{			                			                 					               
							 dummyCanvas =  m_Instance.mSurface.lockCanvas(dummyRectDest);			
				
						 }catch(Exception e){
							 e.printStackTrace();
						}						

						 if (dummyCanvas != null)
						 {
							dummyCanvas.concat(dummyMatrix);								 
							// Uses the m_Paint from the last setPictureFixToHolder call, so the
							// filter matches the last video scale, not this one.
							dummyCanvas.drawBitmap(dummyBitmap, m_PictureX, m_PictureY, m_Paint);
							m_Instance.mSurface.unlockCanvasAndPost(dummyCanvas);						
						 }			
			         
					}
					
				}
					  				
		   }
		}

		
	}
	
	/**
	 * Dispatches one command and always returns 0; unknown codes do nothing. Normal and MoveWindow
	 * both call changeWindow with the same param order.
	 */
	public int mediaControl(int msgid, String pUrl, int param1, int param2, 
			                int param3 , int param4)
	{
		Util.Trace(msgid + "  " + pUrl + " "+ param1 + " " +  param2 + " " +  param3 + " " +  param4);
		switch (msgid)
		{		case Enum_CmdType_MP_Create:
				create(param3,param4,param1,param2);			
				break;				
			case Enum_CmdType_MP_SetHandle:
				setTMPCHandle(param1);
				break;				
			case Enum_CmdType_MP_SetInfo:
				setVideoRawSize(param1, param2);
				break;												
			case Enum_CmdType_MP_Hidden:
				setVisibility(false);
				break;			
			case Enum_CmdType_MP_UrlRoute:
				changeRoute(pUrl);
				break;				
			case Enum_CmdType_MP_AudioTrack:
				createAudioTrack(param1, param2, param3);
				break;				
			case Enum_CmdType_MP_FullScreen:
				fullScreen();
				break;	
			case Enum_CmdType_MP_Normal:
				changeWindow(param3, param4, param1, param2);				
				break;				
			case Enum_CmdType_MP_Stop:
				stop();
				break;	
			case Enum_CmdType_MP_Visble:
				Util.Trace("Enum_CmdType_MP_Visble: width=" + param1 + ", height=" + param2);
				setVisibility(true);
				break;
            case Enum_CmdType_MP_MoveWindow:
            	changeWindow(param3, param4, param1, param2);	
            	break;	
			case Enum_CmdType_MP_SetAutoRotateScreen:
				setAutoRotateScreen(param1);
			default:
				break;
		}
		return 0;
	}
	
	/**
	 * Builds a streaming music-stream AudioTrack with the minimum buffer size. It accepts only 8
	 * or 16 bits and 1 or 2 channels; other values are logged and no track is made. The track is
	 * stored but not started here.
	 */
	private void createAudioTrack(int freq, int format, int channels)
	{
		Util.Trace("demo: createAudioTrack ");
		AudioTrack audiotrack;

		//音频输入的格式
		// audio format
		int fmt;
		switch (format) 
		{
			case 8:
				fmt = AudioFormat.ENCODING_PCM_8BIT;
				break;
			case 16:
				fmt = AudioFormat.ENCODING_PCM_16BIT;
				break;
			default:
				Util.Trace("format Error");
				return;
		}

		// audio channels
		int chnls;
		switch (channels) 
		{
			case 1:
				chnls = AudioFormat.CHANNEL_CONFIGURATION_MONO;
				break;
			case 2:
				chnls = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
				break;
			default:
				Util.Trace("channels Error");
				return;
		}
		
		audiotrack_buffersize = AudioTrack.getMinBufferSize(freq, chnls, fmt);        
		audiotrack = new AudioTrack(AudioManager.STREAM_MUSIC, freq, chnls,fmt, audiotrack_buffersize, AudioTrack.MODE_STREAM); 
		mAudioTrack = audiotrack;
		Util.Trace("buffsersize = " + audiotrack_buffersize);
		
	}
	
	
	/**
	 * Stores the content size and posts to the activity's handler a Runnable that resizes the
	 * holder to it and refits the view to the last requested window.
	 */
	public void GetRealSurfaceSize(int width, int height)
	{		
		m_RealWidth = width;
		m_RealHeight = height;	
		
					m_Instance.venusEventHandler.post(new Runnable() {
										            public void run() {
							  							m_Holder.setFixedSize(m_RealWidth, m_RealHeight);
							  							invalidate();//更新view
							  							WDPictureSizeChanged(m_InitWidth, m_InitHeight,m_InitX,m_InitY);			  							
												    }}); 
			
	}
	
	
	/**
	 * Letterboxes content of size m_RealWidth x m_RealHeight into the window (x,y,w,h). Example:
	 * an 800x480 window at (0,0) with 640x360 content gives s1=1.25 and s2=1.33, so scale=1.25.
	 * The view becomes 800x450 at (0,15).
	 */
	public void WDPictureSizeChanged(int w, int h,int x,int y)
	{
	      int fullScreenX,fullScreenY,fullScreenWidth = 0,fullScreenHeight = 0;
	      float scale = 1.0f;		
		  if (m_RealWidth > 0 && m_RealHeight > 0)
		  {					
		      float s1 = (float) w / (float) m_RealWidth;
	          float s2 = (float) h / (float) m_RealHeight;
	                   
	        if (s1 < s2)
				scale = s1;
			else
				scale = s2;
			  
			   fullScreenWidth = (int) (m_RealWidth * scale);
			   fullScreenHeight = (int) (m_RealHeight * scale);

			   if (fullScreenWidth < w)
				   fullScreenX = x + (w - fullScreenWidth) / 2;
			   else
				   fullScreenX = x;

			   if (fullScreenHeight < h)
				   fullScreenY = y + (h - fullScreenHeight) / 2;
			   else
				   fullScreenY = y;
			   
			   Util.Trace("WDPictureSizeChanged====" + "fullScreenX:" + fullScreenX + ",fullScreenY:" + fullScreenY);
			   Util.Trace("WDPictureSizeChanged0====" + "width" + w + ",height:" + h + ",fullScreenWidth:" +fullScreenWidth + ",fullScreenHeight:" + fullScreenHeight);
			  
				setLayoutParams(new AbsoluteLayout.LayoutParams(fullScreenWidth, fullScreenHeight, fullScreenX,fullScreenY));// 设置View在布局容器中的位置
		   
		  }
		  else    //相当于播放窗口全屏  没有获取到大小
		  {
			  Util.Trace("WDPictureSizeChanged1====" + "width" + w + ",height:" + h + ",realWidth:" +m_RealWidth + ",realHeight:" + m_RealHeight + ",fullScreenWidth:" +fullScreenWidth + ",fullScreenHeight:" + fullScreenHeight);
			  // With no content size yet, the view fills w by h at (0,0); x and y are not used in
			  // this case.
			  setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));// 设置View在布局容器中的位置
		  }
	}
	
    
	/**
	 * Refreshes the static rect from the holder when there is one; it returns 0 only if no frame
	 * has ever been read.
	 */
	public int GetSurfaceViewWidth()
	{
     	 if (m_Holder != null)
			 rect = m_Holder.getSurfaceFrame();
		 if (rect != null)
		     return rect.width();
		 return 0;
	}	

	
	public int GetSurfaceViewHeight()
	{
    	if (m_Holder != null)
			rect = m_Holder.getSurfaceFrame();
		if (rect != null)
		    return rect.height();
		return 0;
	}

	
	
	
	/**
	 * Places and sizes the view, remembers the window for later refits and, for types 1, 2 and 3,
	 * starts the redraw loop with a what-11 message.
	 */
	private void create(int x,int y,int w,int h)
	{		
		if (m_BViewCreated == false)
		{
			if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER  || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER)
			{
				setBackgroundColor(Color.BLACK);        	
			}
		}		
				
		// The layout is applied before the m_Init fields are updated, so it uses the new values
		// passed in.
		WDPictureSizeChanged(w, h,x,y);
		
		m_InitWidth = w;
		m_InitHeight = h;
		m_InitX = x;
		m_InitY = y;
		
		m_VideoSurfaceWidth = w;
        m_VideoSurfaceHeight = h;

        if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE ==TMPC_MEDIA_PLAYER_PublicSurface)
		{
			m_State = PLAYER_PLAYING;	
			
			m_RedrawHandler.enable(true);
			Message msgupdate = m_RedrawHandler.obtainMessage(11);
			m_RedrawHandler.sendMessageDelayed(msgupdate, 0);
		}
		else if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER)
		{
			m_State = PLAYER_PLAYING;
			
			m_RedrawHandler.enable(true);
			Message msgupdate = m_RedrawHandler.obtainMessage(11);
			m_RedrawHandler.sendMessageDelayed(msgupdate, 0);
		}
		else if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_OVERLAY)
		{
		}
		
		setVisibility(View.VISIBLE);	
	}
	
	/**
	 * Overload taking a boolean. Showing restarts the redraw loop for types 1, 2 and 3. Hiding
	 * clears the surface or forces portrait, depending on type, but leaves the loop enabled; only
	 * stop() disables it.
	 */
	public void setVisibility(boolean bVisible)
	{
		if (bVisible)
		{
			if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE ==TMPC_MEDIA_PLAYER_PublicSurface)
			{
				m_State = PLAYER_PLAYING;
				
				m_RedrawHandler.enable(true);
				Message msgupdate = m_RedrawHandler.obtainMessage(11);
				m_RedrawHandler.sendMessageDelayed(msgupdate, 0);
			}
			else if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER)
			{
					m_State = PLAYER_PLAYING;
					
					m_RedrawHandler.enable(true);
					Message msgupdate = m_RedrawHandler.obtainMessage(11);
					m_RedrawHandler.sendMessageDelayed(msgupdate, 0);
			}
			// Calls View.setVisibility(int), not this overload.
			setVisibility(View.VISIBLE);
		}
		else
		{
			if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_OVERLAY)
			{     	
			       if (m_BAutoRotateScreen)
			    {
				 	 VenusActivity.appActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			    }
			}
			else if ( (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER)||(MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER))
			{				
				cleanSurface(m_RawWidth, m_RawHeight);				
			}
				
			setVisibility(View.INVISIBLE);
		}	
	}

	public void setTMPCHandle(int handle)
	{
		m_g_player_handle = handle;	
	}
	
	/**
	 * Type 3 resizes the holder at once; types 1 and 2 pick up the new size on the next update()
	 * tick.
	 */
	public void setVideoRawSize(int width,int height)
	{
		     m_VideoRawWidth = width;                       
		     m_VideoRawHeight = height;
		    
		     Util.Trace("Enum_CmdType_MP_SetInfo: [" + m_VideoRawWidth + ", " + m_VideoRawHeight + "]");
			
		     if(MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface)
	        rawPictureSizeChanged2(m_VideoRawWidth, m_VideoRawHeight);     
	}

	
	// full screen mode.
	public void fullScreen()
	{
		// Sets the window's fullscreen flag, then sizes the view to the render size for types 4
		// and 5, or to the fake screen size plus status bar height for the other types.
		if (VenusActivity.appActivity!= null)
		{
			VenusActivity.appActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
			
		m_VideoIsFull = true;
		if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_OVERLAY || MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface)
		{
			m_BFullScreen = 4;
			WDPictureSizeChanged(m_Instance.javaGetRenderWidth(),m_Instance.javaGetRenderHeight(),0,0);
		}
		else
		{	
			int fullScreenWidth = VenusActivity.fakeScreenWidth;
			int fullScreenHeight = VenusActivity.fakeScreenHeight + VenusActivity.fakeScreenStatusBarHeight;
		
		    setLayoutParams(new AbsoluteLayout.LayoutParams(fullScreenWidth, fullScreenHeight, 0, 0));// 设置View在布局容器中的位置		
		}
		   		
		m_BFullScreen = 0;
        // Records the render size whichever branch ran.
        m_VideoSurfaceWidth = m_Instance.javaGetRenderWidth();
        m_VideoSurfaceHeight = m_Instance.javaGetRenderHeight();  
	}

	/**
	 * Stores the window for later refits and sets or clears the fullscreen flag depending on
	 * mHaveStatusBar. For type 4 with auto-rotate on, it forces portrait, then refits the view to
	 * the window.
	 */
	public void changeWindow(int x, int y, int width, int height) 
	{		
		Util.Trace("Enum_CmdType_MP_Normal: width=" + width + ", height=" + height);
		m_InitWidth = width;
		m_InitHeight = height;
		m_InitX = x;
		m_InitY = y;
		if (m_Instance.mHaveStatusBar)
		{
			if (VenusActivity.appActivity!= null)
			{
				VenusActivity.appActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		else
		{	
			if (VenusActivity.appActivity!= null)
			{
			    VenusActivity.appActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		if(MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_OVERLAY)
		{
			if (m_BAutoRotateScreen)
			{
				VenusActivity.appActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	   
			}
		}
		
		WDPictureSizeChanged(width, height,x,y);
		
		m_VideoIsFull = false;
	    m_VideoSurfaceWidth = width;
        m_VideoSurfaceHeight = height;    
	}	
	
	/**
	 * Disables the loop, so the next tick paints black and posts no further tick. Types 1 and 2
	 * are also cleared at once through cleanSurface, which needs m_Holder set.
	 */
	public void stop()
	{   
		m_VideoIsFull = false;
		
		if (m_RedrawHandler != null)
			m_RedrawHandler.enable(false);
		
		if ((MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER)||(MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER))
			cleanSurface(m_RawWidth, m_RawHeight);
		
		setVisibility(View.INVISIBLE);
	}	
	
	public void changeRoute(String pUrl)
	{
		// A null or empty route is ignored; otherwise it is posted as event 0 with the key
		// "route".
		if (pUrl == null || pUrl.length() == 0)
			return;
		Bundle bundle = new Bundle();
 		bundle.putString("route", pUrl);
 		SystemConnectionManager.getInstance().PostEvent(0, bundle);
	}


	public void setAutoRotateScreen(int bAuto)
	{
		if (bAuto == 0) {
			m_BAutoRotateScreen = false;
		}
		else if (bAuto == 1) {
			m_BAutoRotateScreen = true;
		}
	}
	
}
