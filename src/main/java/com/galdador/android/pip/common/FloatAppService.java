/*
 * Hosts a floating window over other apps: subclasses supply the content view, icon, size and
 * position, and the service builds a FloatWindow inside a FloatWindowContainer attached to the
 * WindowManager. Bound clients call an AIDL stub whose methods only post messages to a handler, so
 * window work runs on the main thread. Showing always goes through showPipWindow, which builds the
 * UI on first use or after a deferred configuration change, and otherwise only makes it visible.
 * The focus state is carried across rebuilds. Title bar clicks, focus changes and size queries
 * come back from the window through the interfaces this class implements.
 */
package com.galdador.android.pip.common;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class FloatAppService extends Service implements TitleBarClickCallback , WindowFocusChanged , FloatWindowInfoCallback{
	private static final String LOG_TAG ="PipClientService";	
	private static final int OPEN_PIP = 1;
	private static final int CLOSE_PIP = 2;
	private static final int CHANGE_FOCUS = 3;
	protected static final int SHOW_PIP = 4;
    protected static final int HIDE_PIP = 5;
	/**
	 * Clients registered through the binder; RemoteCallbackList drops callbacks whose process has
	 * died.
	 */
	final RemoteCallbackList<IFloatAppCallBack> mCallbacks = new RemoteCallbackList<IFloatAppCallBack >();
	int mValue = 0;
    boolean mLaunchPadEnable = false;
    /**
     * Null before the first show and between destoryView and refreshUI. It is volatile because
     * binder threads read it in getLaunchPadVisibility.
     */
    public volatile FloatWindow mFloatWindow = null;
    /**
     * Set when a configuration change arrives while no window is visible; the next showPipWindow
     * rebuilds the UI and clears it.
     */
    boolean mShouldReCreateUI=false;
    /**
     * Set in onDestroy so that handler messages still queued no longer touch the removed window.
     */
    boolean mIsDestroy = false;
    /**
     * Desired focus, kept across rebuilds: destoryView saves it from the window flags and
     * refreshUI applies it to the new window.
     */
    boolean mIsFocusWindow=true;
    /**
     * The view actually attached to the WindowManager. refreshUI creates it once and only
     * onDestroy removes it, while the FloatWindow inside it is replaced on every rebuild.
     */
    FloatWindowContainer mWindowContainer=null;
    
    /**
     * Created without a Looper, so it binds to the thread that constructs the service, the main
     * thread; every view change requested over the binder runs here. Messages handled after
     * onDestroy are ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(!mIsDestroy){
                switch(msg.what){
                    case OPEN_PIP:
                        enablePipWindow(true);
                        break;
                    case CLOSE_PIP:
                        enablePipWindow(false);
                        break;
                    case CHANGE_FOCUS:
                        // arg1 holds the flag as 1 or 0, as packed by changeFocus; -1 goes in as
                        // the index.
                        boolean focus = msg.arg1==1?true:false;
                        onFocusChanged(focus,-1);
                        break;
                    case SHOW_PIP:
                        showPip();
                        break;
                    case HIDE_PIP:
                        hidePip();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                } 
            }
        }
    };
    
    @Override
    public void onCreate() { 
        Log.v(LOG_TAG, "onCreate"); 
        // Rotation and locale changes need the window rebuilt; see handleConfigurationChange.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(mBroadcastReceiver, intentFilter);
        
    }
    
    /**
     * Hides the whole container, unlike hidePipWindow, which hides only the FloatWindow inside it;
     * showPipWindow makes both visible again.
     */
    protected void hidePip(){
        if(mWindowContainer!=null){
            mWindowContainer.setVisibility(View.GONE);
        }
    }
    
    protected void showPip(){
        // Shows the window too, however it was hidden; before the first open there is none.
        if(mWindowContainer!=null){
            showPipWindow();
        }
    }
    
    /**
     * Inflates a fresh FloatWindow and puts it on screen. Size and position come from
     * getFloatAppSize and getFloatAppLocation, where stored values of -1 fall back to defaults.
     */
    protected void refreshUI(){
        mFloatWindow = (FloatWindow)View.inflate(getApplicationContext(), R.layout.pip_window, null);
        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
        // Must follow the inflation because it fills the new window with the subclass's content
        // and icon.
        setPipView();
        int[] size = getFloatAppSize();
        int[] location = getFloatAppLocation();
        mFloatWindow.wmParams.x = location[0];
        mFloatWindow.wmParams.y = location[1];
        mFloatWindow.wmParams.width = size[0];
        mFloatWindow.wmParams.height = size[1];
        if(mIsFocusWindow){
            mFloatWindow.wmParams.flags ^= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }else{
            mFloatWindow.wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // On the first build the container is created and added to the WindowManager; later builds
        // only swap its child, so the window stays attached and updateViewLayout below applies the
        // new params in both cases.
        if(mWindowContainer ==null){
            mWindowContainer = new FloatWindowContainer(this);
            mWindowContainer.removeAllViews();
            mWindowContainer.addView(mFloatWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);            
            wm.addView(mWindowContainer, mFloatWindow.getFloatWindowParams());
        }else{
            mWindowContainer.removeAllViews();
            mWindowContainer.addView(mFloatWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);            
        }
        
        wm.updateViewLayout(mWindowContainer, mFloatWindow.getFloatWindowParams());        
        // The callbacks must be set again on every rebuild because each call inflates a new
        // FloatWindow.
        mFloatWindow.setFocusMask(mIsFocusWindow);
        mFloatWindow.setFloatWindowService(this);
        mFloatWindow.setTitleBarCallBack(this);
        mFloatWindow.setOnFocusChangedListener(this);
        mFloatWindow.setTitleBarCustomView(getTiltleBarCustomView());
        mFloatWindow.setContainerFrameLineVisible(isShowContainerFrameLine());
        
        
        // Passes -1 for all four limits to the new window's params; resizing then follows
        // isSupportResizeFeature, which subclasses may override.
        setFloatWindowMaxMinSize(-1,-1 , -1 , -1);
        mFloatWindow.enableResizeFeature(isSupportResizeFeature());
    }
    
    /**
     * Whether the image on the app container frame line is shown.
     * 
     * @return true to show app container image ; false to hide app container image
     */
    public boolean isShowContainerFrameLine(){
        return true;
    }
    
    /**
     * You can set window flag.
     * for example:
     *  setWindowFlag(LayoutParams.FLAG_DISMISS_KEYGUARD);
     *  
     * @param flag
     */
    public void setWindowFlag(int flag){
        // Needs both a window and a container; the flag is ORed into the live params and pushed at
        // once, unlike addCustomWindowFlag.
        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
        mFloatWindow.wmParams.flags |= flag;
        wm.updateViewLayout(mWindowContainer, mFloatWindow.wmParams);  
    }
    
    /**
     * Provides an interface to return a custom view on title bar.
     * @return custom view
     */
    public View getTiltleBarCustomView(){
        return new View(this);
    }
    
    /**
     * Drops the current FloatWindow but leaves the container attached, so refreshUI can put a new
     * one in. Focus is read from the flags first, true when FLAG_NOT_FOCUSABLE is clear, so that
     * the rebuilt window keeps it.
     */
    protected void destoryView(){
        if(mFloatWindow!=null){
            mFloatWindow.onViewDestory();
            mIsFocusWindow = (mFloatWindow.wmParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)==0;
            mWindowContainer.removeAllViews();
            mFloatWindow = null;            
        }

    }
    
    @Override
    public void onDestroy() { 
    	Log.v(LOG_TAG, "onDestroy");
        // kill unregisters every callback, and mIsDestroy stops queued messages from recreating
        // views after the container is removed below.
        mCallbacks.kill(); 
        mIsDestroy = true;
        if (mWindowContainer != null) {
            WindowManager wm = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
            wm.removeView(mWindowContainer);
            mWindowContainer.removeAllViews();
            mWindowContainer = null;
        }
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy(); 
    };
    
    /**
     * Each method only posts a message, since binder calls run on binder threads. Removing pending
     * messages of the same kind first collapses repeated requests into one; different kinds keep
     * their order, so an open followed by a close ends hidden.
     */
    private final  IFloatAppService.Stub mBinder = new IFloatAppService.Stub() {
        public void registerCallback(IFloatAppCallBack cb) { 
            if (cb != null) mCallbacks.register(cb); 
        } 
        public void unregisterCallback(IFloatAppCallBack cb) { 
            if (cb != null) mCallbacks.unregister(cb); 
        }
		@Override
		public boolean getLaunchPadVisibility() {
			// This runs on a binder thread, so the window is read once, without going through the
			// handler.
			FloatWindow floatWindow = mFloatWindow;
			return floatWindow != null && floatWindow.getVisibility()==View.VISIBLE;
		}
		@Override
		public void openPipWindow() {
			Log.v(LOG_TAG, "openPipWindow");
			mHandler.removeMessages(OPEN_PIP);
			mHandler.sendEmptyMessage(OPEN_PIP);
		}
		@Override
		public void closePipWindow() {
			mHandler.removeMessages(CLOSE_PIP);
			mHandler.sendEmptyMessage(CLOSE_PIP);
		}
        @Override
        public void showPipWindow() {
            Log.v(LOG_TAG, "showPipWindow");
            mHandler.removeMessages(SHOW_PIP);
            mHandler.sendEmptyMessage(SHOW_PIP);
        }
        @Override
        public void hidePipWindow() {
            Log.v(LOG_TAG, "hidePipWindow");
            mHandler.removeMessages(HIDE_PIP);
            mHandler.sendEmptyMessage(HIDE_PIP);
        }
		@Override
		public void changeFocus(boolean focus){
			// Only the latest pending focus change is kept; the flag travels in arg1.
			Message message = mHandler.obtainMessage();
			message.arg1 = focus?1:0;
			message.what = CHANGE_FOCUS;
			mHandler.removeMessages(CHANGE_FOCUS);
			mHandler.sendMessage(message);
		}
    };
	
	
	@Override
	public IBinder onBind(Intent intent) {
        return mBinder; 
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(LOG_TAG, "onStartCommand");
		// Starting the service shows the window directly on the main thread; START_STICKY asks the
		// system to restart the service if its process is killed.
		enablePipWindow(true);
		return START_STICKY;
	}

	/**
	 * Runs on the caller's thread: true goes to showPipWindow, false to hidePipWindow.
	 */
	public void enablePipWindow(boolean enable){
		Log.v(LOG_TAG, "enablePipWindow:"+enable);
		if(enable){
			showPipWindow();
		}else{
            hidePipWindow();
		}
	}
	
	/**
	 * Checks only the inner FloatWindow, not the container, so after hidePip alone this still
	 * returns true.
	 */
	public boolean isFloatWindowEnable(){
	    return mFloatWindow!=null && mFloatWindow.getVisibility()==View.VISIBLE;
	}
	
	/**
	 * The window stays built and attached, so showing it again is only a visibility change.
	 */
	public void hidePipWindow(){
        if(mFloatWindow!=null){
            mFloatWindow.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Takes one of three paths. With no window yet it builds one. If a configuration change came
	 * while the window was hidden, it destroys and rebuilds it, then clears the flag. Otherwise it
	 * only unhides the window. The container is made visible last, which also undoes hidePip;
	 * after any of these paths mWindowContainer is set.
	 */
	void showPipWindow(){
        Log.v(LOG_TAG, "showPipWindow");
        if(mFloatWindow==null){
            refreshUI();
        }else{
            if(mShouldReCreateUI){
                destoryView();
                refreshUI();
                mShouldReCreateUI = false;
            }else{
                mFloatWindow.setVisibility(View.VISIBLE);
            }
        }
        mWindowContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Does nothing before a window exists; refreshUI calls it right after inflating.
	 */
	public void setPipView(){
	    if(mFloatWindow!=null){
            mFloatWindow.setPipView(getPipView());
            mFloatWindow.setAppIcon(getAppIcon());
	    }    
	}
	
	/**
	 * subclass override this method and return app icon resource id 
	 * @return app icon resource id
	 */
	public int getAppIcon(){
	    return 0;
	}
	
	/**
	 * subclass override this method and return pip view whe your real application
	 * @return pip view 
	 */
	public View getPipView(){
		return null;
	}

	@Override
	public void onCloseButtonClick() {
		broadcastOnCloseClick();
	}
	
   /**
    * beginBroadcast and finishBroadcast must be paired; N is the number of live callbacks at that
    * moment, and each one gets closeFloatApp.
    */
   private void broadcastOnCloseClick(){
        int N = mCallbacks.beginBroadcast();
        for (int i=0; i<N; i++) { 
            try { 
               mCallbacks.getBroadcastItem(i).closeFloatApp();
            } catch (RemoteException e) { 
                // The RemoteCallbackList will take care of removing 
                // the dead object for us. 
            } 
        } 
        mCallbacks.finishBroadcast();
    }

	@Override
	public void onApButtonClick() {
        // Hides only the inner window, and clients are not told, unlike a close click.
        hidePipWindow();
	}

	@Override
	public void onSwitchButtonClick() {
	    if(mFloatWindow!=null){
	        mFloatWindow.clickTitleSwitchButton();
	    }
	}
	
	@Override
	public int[] getFloatAppSize(){
	    // Utils gives -1 for each dimension with no stored value, and each such entry is replaced
	    // on its own, e.g. {-1, 400} becomes {getDefaultWidth(), 400}.
	    int[] size = Utils.getFloatAppSize(this);
	    if(size[0]==-1){
	        size[0] = getDefaultWidth();
	    }
	    if(size[1]==-1){
	        size[1] = getDefaultHeight();
	    }
	    return size;
	}
	
	
	public int[] getFloatAppLocation(){
        // Uses the same -1 fallback for each coordinate as getFloatAppSize.
        int[] location = Utils.getFloatAppLocation(this);
        if(location[0]==-1){
            location[0] = getDefaultLocationX();
        }
        if(location[1]==-1){
            location[1] = getDefaultLocationY();
        }
        return location;
    }
	
	/**
	 * This method return the app default width
	 * Subclass can override this method
	 * @return app width
	 */
	public int getDefaultWidth(){
	    return getResources().getDimensionPixelSize(R.dimen.float_window_width);
	}
	
	/**
     * This method return the app default height
     * Subclass can override this method
     * @return app height
     */
	public int getDefaultHeight(){
	    return getResources().getDimensionPixelSize(R.dimen.float_window_height);
	}
	
	/**
     * This method return the app default location x
     * Subclass can override this method
     * @return app location x
     */
	public int getDefaultLocationX(){
	    // Centres the window horizontally with integer division: a 1080 px display and a 600 px
	    // window give (1080-600)/2 = 240. The width comes from getFloatAppSize, so a stored width
	    // counts too.
	    WindowManager wm = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
	    int width = getFloatAppSize()[0];
        Display display = wm.getDefaultDisplay();
	    return (display.getWidth()-width)/2;
	}
	
	/**
     * This method return the app default location y
     * Subclass can override this method
     * @return app location y
     */
	public int getDefaultLocationY(){
	    return 0;
	}

    /**
     * Passes the limits straight to the current window's params, so a FloatWindow must exist.
     */
    public void setFloatWindowMaxMinSize(int minwidth , int minheight ,int maxwidth ,int maxheight) {
        mFloatWindow.wmParams.setFloatWindowMaxMinSize(minwidth, minheight, maxwidth, maxheight);
    }
    
    public boolean isSupportResizeFeature(){
        return true;
    }
    
    private final BroadcastReceiver mBroadcastReceiver= new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)
                    || action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                // A receiver registered without a handler runs on the main thread, like mHandler,
                // so rebuilding here cannot overlap other window work.
                handleConfigurationChange(intent);
            }
        }
    };
    
    /**
     * support change orientation or switch display
     * @param intent
     */
    public void handleConfigurationChange(Intent intent){
        // A visible window is rebuilt at once and its FloatAppStatus is carried over. Otherwise
        // the rebuild waits for the next showPipWindow. If only the container was hidden by
        // hidePip, the rebuild happens now and the container stays hidden.
        if(mFloatWindow!=null && isFloatWindowEnable()){
            FloatWindow.FloatAppStatus floatAppStatus = mFloatWindow.getFloatAppStatus();
            destoryView();
            refreshUI();
            mFloatWindow.setStatus(floatAppStatus , false);
        }else{
            mShouldReCreateUI = true;
        }
    }

    /**
     * Sets the current status of application.
     * @param status
     */
    public void setFloatWindowStatus(FloatWindow.FloatAppStatus status){
        // Needs a window; there is no null check.
        mFloatWindow.setStatus(status);
    }
    
    /**
     * Gets the current status of application
     * @return
     */
    public FloatWindow.FloatAppStatus getFloatWindowStatus(){
        return mFloatWindow.getStatus();
    }
    
    
    /**
     * All float app should call this method when receive key event.
     * Note : if user press Back Key ,this method will close float app
     * @param event  KeyEvent
     */
    public boolean handleKeyEvent(KeyEvent event){
        // Only the back key's ACTION_UP is consumed. It closes the app only while the window is
        // focusable (FLAG_NOT_FOCUSABLE clear), yet returns true either way. ACTION_DOWN and every
        // other key return false. A window must exist.
        if(event.getAction() == KeyEvent.ACTION_UP){
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if((mFloatWindow.wmParams.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)==0){
                    closeFloatApp();
                }
                return true;
            default:
                break;
            }
        }
        return false;
    }
    
    /**
     * SubClass can override this method and return the package name of your real float app
     * @return your float app package name
     */
    public String getFloatAppPackageName(){
        // Sent as the packagename extra by closeFloatApp; the default is null, as it is for
        // getFloatAppClassName.
        return null;
    }
    
    /**
     * SubClass can override this method and return the class name of your real float app
     * @return your float app clss name
     */
    public String getFloatAppClassName(){
        return null;
    }    

    public void onLaunchAnimationStart() {
    }

    public void onLaunchAnimationEnd() {
    }

    /**
     * Pops the view in: it scales from 0.6 to 1.06 about its centre over 350 ms with
     * accelerate-decelerate easing, and fades from 0 to 1 over 380 ms. AnimationSet(false) lets
     * each child keep its own interpolator. The listener calls the two launch hooks above for
     * subclasses.
     */
    public void popupAnimation(View view) {
        // ScaleAnimation
        ScaleAnimation sAnim = new ScaleAnimation(Scale.FROM_X, Scale.TO_X,
                Scale.FROM_Y, Scale.TO_Y, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sAnim.setDuration(Scale.DURATION);
        sAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        // AlphaAnimation
        AlphaAnimation aAnim = new AlphaAnimation(Alpha.FROM_A, Alpha.TO_A);
        aAnim.setDuration(Alpha.DURATION);

        // AnimationSet
        AnimationSet amSet = new AnimationSet(false);
        amSet.addAnimation(sAnim);
        amSet.addAnimation(aAnim);
        view.setAnimation(amSet);
        amSet.startNow();
        amSet.reset();

        amSet.setAnimationListener(new Animation.AnimationListener() {

          @Override
          public void onAnimationStart(Animation animation) {
                onLaunchAnimationStart();
                Log.v("LogManager", "onAnimationStart....");
          }

          @Override
          public void onAnimationRepeat(Animation animation) {
              
          }

          @Override
          public void onAnimationEnd(Animation animation) {
              onLaunchAnimationEnd();
              Log.v("LogManager", "onAnimationEnd....");
          }
          
        });
     }

	private static final class Scale {
        private static final float FROM_X = 0.6f;
        private static final float FROM_Y = 0.6f;
        private static final float TO_X = 1.06f;
        private static final float TO_Y = 1.06f;
        private static final long DURATION = 350;
    }
    
    private static final class Alpha {
        private static final float FROM_A = 0.0f;
        private static final float TO_A = 1.0f;
        /**
         * The fade lasts 30 ms longer than the scale, 380 ms in all.
         */
        private static final long DURATION = Scale.DURATION + 30;
    }
	 
    private void closeFloatApp(){
        // Asks a service in another package to close this float app, named by the two overridable
        // getters.
        Intent intent = new Intent("com.galdador.android.launchpad.closefloatapp");
        intent.setPackage("com.galdador.android.launchpad");
        intent.putExtra("packagename", getFloatAppPackageName());
        intent.putExtra("classname", getFloatAppClassName());
        getApplicationContext().startService(intent);
    }

	@Override
	public void onFocusChanged(boolean focus , int index) {
		Log.v(LOG_TAG, toString()+" , focus="+focus);
		mIsFocusWindow = focus;
		// Before any window exists, refreshUI applies the kept focus when it opens one.
		if(mFloatWindow!=null){
			mFloatWindow.setFocusMask(focus);
		}
	}
	
	public void addCustomWindowFlag(int flag){
	    // Changes only the params object; the WindowManager sees it at the next updateViewLayout
	    // with these params, as in setWindowFlag.
	    mFloatWindow.wmParams.flags |= flag;
	}

    @Override
    public boolean getIsDestroy() {
        // Lets the window ask whether onDestroy has already run.
        return mIsDestroy;
    }

    @Override
    public void onSettingButtonClick(View v) {
        
    }

}
