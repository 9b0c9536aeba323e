/*
 * Builds the app-lock list screen. A background thread sorts the launcher apps into three groups:
 * fixed system packages, recommended messaging and payment apps, and everything else. A Handler
 * message then flattens those groups into one list of header strings and AppInfo rows on the
 * thread that made the Handler. The locked package names are read from LockTable once at start and
 * kept in lockedPackages, and each row shows its lock state from that set. Tapping a row flips the
 * state and writes it to the in-memory set, the table and the bound lock service together.
 */
package com.bradarix.applock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.fileguard.BitmapUtils;
import app.fileguard.DimensionUtil;
import app.fileguard.Prefs;
import app.database.DatabaseConfig;
import app.database.DatabaseManager;

import com.bradarix.applock.service.AppLockService;
import com.bradarix.applock.util.AppIconLoader;
import com.bradarix.applock.util.LockHelper;
import com.bradarix.utils.ui.BaseListView;
import com.bradarix.utils.ui.BaseListViewListener;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends Fragment  {
	private  View rootView;
	/**
	 * Table of locked package names; opened in initLockData and written on every toggle.
	 */
	private LockTable lockDb;
	private Context context;
	private BaseListView listView;
	private ArrayList<Object> items;
	/**
	 * In-memory copy of the locked package names, matched against AppInfo.packageName with
	 * contains; the click handler changes it together with lockDb so the two stay in step.
	 */
	private List<Object> lockedPackages;
	private Activity activity;
	private Resources resources;
	private DatabaseConfig databaseConfig ;
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; the bind itself
	 * starts in initState.
	 */
	private ILockService lockService = null;

	
	/**
	 * The three groups are filled only on the loader thread and read only after message 1 reaches
	 * the handler.
	 */
	private ArrayList<Object> protectedApps;
	private ArrayList<Object> recommendedApps;
	private ArrayList<Object> otherApps;
	/**
	 * Attached to each app row's layout so the click listener gets the row's data and lock icon
	 * straight from the view, with no lookup by position.
	 */
	public class ItemTag{
		public AppInfo appInfo;
		public ImageView lockIcon;
	}
	public class AppInfo{
		public String packageName;
		public String label;
		public String tip;
		public Drawable icon;
		/**
		 * Recomputed from lockedPackages every time the row is bound, then flipped in place by a
		 * click.
		 */
		public boolean locked;
	}
	
	/**
	 * Indices line up with PROTECT_TITLES and PROTECT_ICONS: entry i of each belongs to the same
	 * package, so all three arrays must keep the same length and order.
	 */
	public final static String []  SYSTEM_PACKAGES 
		= {"com.android.settings","com.android.packageinstaller" ,"com.android.incallui"};		
	
	public final static int[]  PROTECT_TITLES 
			=  {R.string.protect_my_setting,R.string.protect_my_unis,R.string.protect_my_dia}; 
	
	public final static int[]  PROTECT_ICONS 
			 =  { R.drawable.app_high_setting,R.drawable.app_high_install,R.drawable.app_high_call};  
	
	/**
	 * Adds one AppInfo per installed SYSTEM_PACKAGES entry. The label comes from the package
	 * manager, but the icon and tip come from the fixed resources at the same index. A package
	 * that is not installed throws NameNotFoundException and is left out, so the group can be
	 * shorter than the array.
	 */
	private void loadProtectedApps(Context context){
		
		PackageManager  packageManager = this.context.getPackageManager();
		
		for(int i = 0 ; i < SYSTEM_PACKAGES.length ; i ++){
			String name = SYSTEM_PACKAGES[i];
			AppInfo appInfo = new AppInfo();
			try {
				PackageManager pm =  context.getPackageManager();
				ApplicationInfo applicationInfo = pm.getApplicationInfo(name, 0);
				String applicationName =  applicationInfo.loadLabel(packageManager).toString();
				appInfo.label = applicationName;
				appInfo.packageName = name;
				appInfo.icon = resources.getDrawable(PROTECT_ICONS[i]);
				appInfo.tip = resources.getString(PROTECT_TITLES[i]);
				
				protectedApps.add(appInfo);
				
			} catch (NameNotFoundException e) {
				// package not installed on this device
			}	
		}
		
	}
	
	/**
	 * Picks btn_l_lock for a locked app and btn_l_onlock otherwise; called on every bind and after
	 * every toggle.
	 */
	private void updateLockIcon(AppInfo appInfo ,ImageView lockIcon ){
		if (appInfo.locked){
        	lockIcon.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_l_lock));
        } else {
        	lockIcon.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_l_onlock));
        }
	}
	/**
	 * The database name, package prefix and LockTable registration are set on the shared
	 * DatabaseConfig before initHelper runs, so the helper is built knowing this table. Only after
	 * that is the table opened and its rows read into lockedPackages.
	 */
	private void initLockData() {
		
		databaseConfig = DatabaseConfig.getInstance(context);
		databaseConfig.setDatabaseName("Lock");
		databaseConfig.setPackagePrefix("com.bradarix.applock");
		databaseConfig.addTable(LockTable.class.getSimpleName());
		DatabaseManager databaseManager = DatabaseManager.getInstance(context);
		databaseManager.initHelper();
		 lockDb = new LockTable(context);
		 
		 String sql = "select * from " + lockDb.getColumns()[0];
		 lockedPackages  = lockDb.queryAll(sql);
	}
	 
	/**
	 * Packages that go to the recommended group when they have a launcher entry; matching is by
	 * exact package name.
	 */
	private String[] messagingApps = new String[]{
			"com.whatsapp",//whatsapp	
			"com.android.mms", //mms	
			"com.tencent.mm", // wechat	
			"com.facebook.katana", //facebook	 
			"com.facebook.orca",  //messenger	
			"jp.naver.line.android", //line	 
			"com.kakao.talk",//kakao 
			"com.twitter.android",  // twitter 
			"com.instagram.android",  //instagram		 
			"com.tencent.mobileqqi", //qq international
			"com.tencent.mobileqq", //qq 		 
			"com.sina.weibotab", //weibo
			"com.duowan.mobile",  // yy	
			"com.android.messaging",
			"com.skype.rover",//skype
			"com.immomo.momo", //momo
			"com.sonyericsson.conversations",
			 "com.google.android.talk", //gtalk
		      "com.p1.mobile.putong",
		       "com.jiayuan",
		       "net.iaround",
				"com.eg.android.AlipayGphone",
				
				};

	
	
	
	/**
	 * Walks every activity that answers MAIN/LAUNCHER. A package in messagingApps becomes a
	 * recommended row with a tip chosen by package: the mms tip for the two messaging packages,
	 * the pay tip for the payment package, a general tip otherwise. Any other package becomes an
	 * other row whose tip depends on FLAG_SYSTEM, except SYSTEM_PACKAGES (already in the protected
	 * group) and this app itself. Ends by posting message 1.
	 */
	private void loadLaunchableApps(Context context){
		 PackageManager packageManager = this.context.getPackageManager();
		 Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
		 launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		 List<ResolveInfo> apps = this.context.getPackageManager().queryIntentActivities(launchIntent, 0);
		 
		 for (ResolveInfo appInfoResolve : apps) {
				String packageName = appInfoResolve.activityInfo.packageName;
				String label = appInfoResolve.loadLabel(packageManager).toString();
				Bitmap appIconBitmap = AppIconLoader.getAppIcon(packageManager, packageName);
				Drawable appIcon = BitmapUtils.toDrawable(this.context, appIconBitmap);
				boolean isRecommended = false;
				for(String item : messagingApps) {
					if (packageName.equals(item)) {
						AppInfo appInfo = new AppInfo();
						appInfo.label = label;
						appInfo.packageName = packageName;
						appInfo.icon = appIcon;
						if (packageName.equals("com.android.mms") || packageName.equals("com.android.messaging")) {
							appInfo.tip = resources.getString(R.string.protect_mms_info);
						} else if (packageName.equals("com.eg.android.AlipayGphone")) {
							appInfo.tip = resources.getString(R.string.protect_pay_info);
						} else {
							appInfo.tip = resources.getString(R.string.protect_app_info);
						}
						
						recommendedApps.add(appInfo);
						isRecommended = true;
					}
					
				}
				
				// A package already added as recommended is not listed again under other apps.
				if (isRecommended) continue;
				boolean protectFlag = false;
				for(String item : SYSTEM_PACKAGES) {
					if (packageName.equals(item)) {
						protectFlag = true;
					}
				}
				
				if ((protectFlag == false) && 
						(!packageName.equals(this.context.getPackageName()))) {
					AppInfo appInfo = new AppInfo();
					appInfo.label = label;
					appInfo.packageName = packageName;
					appInfo.icon = appIcon;
					
					try {
						PackageInfo pi = this.context.getPackageManager().getPackageInfo(packageName, 0);
						ApplicationInfo ai = pi.applicationInfo;
						// A nonzero result means FLAG_SYSTEM is set, so the row gets the
						// system-app tip instead of the installed-app tip.
						if ((ai.flags & ai.FLAG_SYSTEM) > 0) {
							appInfo.tip = resources.getString(R.string.tips_system_app);
						} else {
							appInfo.tip = resources.getString(R.string.tips_soft_app);
						}
						
						otherApps.add(appInfo);
					} catch (Exception e) {
						// skip packages whose info can't be read
					}
					
				}
		}
		 
		 // Runs on the loader thread; the message hands the finished groups to the handler so the
		 // views are changed on its thread.
		 handler.sendEmptyMessage(1);
	}
	
	/**
	 * Built with no Looper argument, so it handles messages on the looper of the thread that
	 * constructs the fragment.
	 */
	private  Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1){
				AppListFragment.this.progressLayout.setVisibility(View.GONE);
				AppListFragment.this.listView.setVisibility(View.VISIBLE);
				
				// Each group is a header string followed by its rows. Example with 2 protected, 0
				// recommended and 5 other apps: header at 0, protected at 1 and 2, no recommended
				// header, base header at 3, others at 4 to 8, nine entries in all.
				items.add(resources.getString(R.string.update_my_high_lev));
				items.addAll(protectedApps);
				if (recommendedApps != null && recommendedApps.size() > 0) {
					items.add(resources.getString(R.string.update_my_recommand));
					items.addAll(recommendedApps);
				}
				
				items.add(resources.getString(R.string.update_pwd_base));
				items.addAll(otherApps);
				
				listView.setItems(items);
				listView.refresh();
			}
		}
		
	};
	
	private LinearLayout progressLayout;
	/**
	 * The lists must exist before initListView hands items to the list view. The service is bound
	 * on the application context, not the activity, and lockService fills in later through
	 * serviceConnection.
	 */
	private void initState(){
		activity = getActivity();
		resources = getResources();
		Intent serviceIntent = new Intent(context, AppLockService.class);
		LockApplication.appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		Prefs.getInstance(context);
		
		items = new ArrayList<Object>();
		protectedApps = new ArrayList<Object>(); 
		recommendedApps = new ArrayList<Object>();
		otherApps = new ArrayList<Object>();
	}
	
	/**
	 * Both loaders run in order on one new thread, so message 1 is sent only after all three
	 * groups are complete.
	 */
	private void loadAppsInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadProtectedApps(context);
				loadLaunchableApps(context);
			}
		}).start();
	}
	
	private void initHook(){
	}
	
	private void initListView(){
		progressLayout = (LinearLayout) rootView.findViewById(R.id.progress_wheel_layout);
		listView = (BaseListView)rootView.findViewById(R.id.pack_baseList);
		listView.setItems(items);
		listView.setLayoutResId(R.layout.layout_lock_list_item);
		listView.setBaseListViewListener(new BaseListViewListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View v, int which, long id) {
			}
			
			@Override
			public boolean onItemLongClick(List<Object> listItems, int position) {
				return false;
			}
			
			@Override
			public View getView(List<Object> listItems, int position,	View v, ViewGroup container) {
				 
				Object obj = items.get(position);
				// Strings are section headers and always get a newly inflated header layout; every
				// header except the first gets a 10dp top margin to separate it from the rows
				// above.
				if (obj instanceof String){
					v = DimensionUtil.inflate(context ,R.layout.listview_app_item_head);
					TextView headerLabelView = (TextView)v.findViewById(R.id.list_head_text);
					headerLabelView.setText((String)obj);
					if (position != 0) {
						RelativeLayout headItem = (RelativeLayout)v.findViewById(R.id.list_head_item);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)headItem.getLayoutParams();
						layoutParams.setMargins(0, DimensionUtil.dpToPx(context, 10.0F), 0, 0);
						headItem.setLayoutParams(layoutParams);
					}
				}else {
				
					AppInfo appInfo = (AppInfo)items.get(position);
					
					// A recycled view is reused only if it contains imageView1, which a header
					// layout does not, so a new row layout is inflated in that case.
					ImageView icon = (ImageView)v.findViewById(R.id.imageView1);
					
					if (icon == null){
						v = DimensionUtil.inflate(context ,R.layout.layout_lock_list_item);
						icon = (ImageView)v.findViewById(R.id.imageView1);
					}
				
					icon.setBackgroundDrawable( appInfo.icon);
				
					TextView labelView = (TextView)v.findViewById(R.id.textView1);
					labelView.setText(appInfo.label);
					TextView tipLabelView = (TextView)v.findViewById(R.id.tips_text);
					tipLabelView.setText(appInfo.tip);
					// Lock state is taken from lockedPackages on every bind, so recycled rows show
					// the current state.
					if (lockedPackages.contains(appInfo.packageName)){
						appInfo.locked = true;
					}else{
						appInfo.locked = false;
					}
					ImageView lockIcon = (ImageView)v.findViewById(R.id.item_lock);
					
					LinearLayout optionLayout = (LinearLayout)v.findViewById(R.id.list_item_layout);
					
					updateLockIcon(appInfo ,lockIcon);
					
					// A new tag on each bind replaces the old one on a reused layout, so the
					// listener always acts on the row now shown.
					ItemTag tag = new ItemTag();
					tag.appInfo = appInfo;
					tag.lockIcon = lockIcon;
					
					optionLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.lock_item_main_selector));
					optionLayout.setTag(tag);
					optionLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// From Lollipop on, a toggle needs the permissions LockHelper checks.
							// Without them the tap changes nothing and only opens the permission
							// request, and only when hosted by LockMainActivity.
							if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								if (!LockHelper.hasRequiredPermissions(context)) {
									if (getActivity() == null) {
										return;
									}
									if (getActivity() instanceof LockMainActivity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										LockHelper.startUnlockPermission(getActivity());
									}
									return;
								}
							}
							
							ItemTag itemTag = (ItemTag)v.getTag();
							AppInfo app = itemTag.appInfo;
							// Flips the state first, then updates the icon, lockedPackages, the
							// table and the service; the contains checks keep lockedPackages free
							// of duplicates.
							app.locked = !app.locked;
							updateLockIcon(app ,itemTag.lockIcon);
							if (itemTag.appInfo.locked){
								if (!lockedPackages.contains(itemTag.appInfo.packageName))
								 lockedPackages.add(itemTag.appInfo.packageName);
								lockDb.insertPackage(itemTag.appInfo.packageName);
								try {
									// A RemoteException is only logged; by then the local set and
									// the table have already changed. Before the service connects,
									// it reads the table when it starts.
									if (lockService != null)
										lockService.addPackage(itemTag.appInfo.packageName);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}else{
								if (lockedPackages.contains(itemTag.appInfo.packageName))
									lockedPackages.remove(itemTag.appInfo.packageName);
								lockDb.deletePackage(itemTag.appInfo.packageName);
								try {
									if (lockService != null)
										lockService.removePackage(itemTag.appInfo.packageName);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
				return v;
			}
		});
	}
	
	/**
	 * Order matters: context first because everything uses it, the lists before the list view, and
	 * the locked names before rows can bind.
	 */
	public void initFragment() {
		
		this.context =getActivity();
		initState();
		initListView();
		initLockData();
		loadAppsInBackground();
		initHook();
	}
	// inflate the view only once and reuse it afterwards
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and its data are built only on the first call; later calls return the same
		// view.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.activity_fragment_lock, null);
			initFragment();
		}
		
		// detach the reused view from its previous parent
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent!=null){
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the shared database manager and unbinds from the service; the exception is caught
		// because unbinding a connection that is not bound throws.
		DatabaseManager databaseManager = DatabaseManager.getInstance(context);
		databaseManager.close();
		try {
			if (serviceConnection != null) {
				LockApplication.appContext.unbindService(serviceConnection);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Converts the binder with Stub.asInterface when the service connects and clears lockService
	 * when it disconnects.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,IBinder iservice) {
			lockService = ILockService.Stub.asInterface(iservice);
		
			
		}
		

		@Override
		public void onServiceDisconnected(ComponentName componentname) {
			lockService = null;
		}
	};
}
