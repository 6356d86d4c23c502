/*
 * Hosts one WebView screen, built on GeoWebChromeClient and Html5531WebViewClient, that shows a
 * page from the Html5531 asset folder, a saved WebView session, or a default URL from a string
 * resource. onCreate works in a set order: layout, action bar, cookie sync, WebView clients and
 * settings, first page, then the shared lifecycle and ad helpers. The remaining callbacks pause
 * and resume the WebView and cookie sync, and save WebView history across recreation. They also
 * bracket analytics sessions, and route the back key and refresh item to the WebView. The webView
 * and refreshItem fields hold the objects that onCreate and onCreateOptionsMenu create for those
 * handlers.
 */
package com.mivorio.dev31753.app106535;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Html5531 extends SherlockActivity {	
		
		/**
		 * Set from the layout in onCreate. onKeyDown and onSaveInstanceState read it directly,
		 * relying on onCreate having already run.
		 */
		WebView webView;
		/**
		 * Stays null until the menu is built, so showRefreshProgress and hideRefreshProgress do
		 * nothing before that.
		 */
		private MenuItem refreshItem;
		/**
		 * -1 means not loaded yet. onCreate takes the value from
		 * ActionBarHelper.getNavigationMode, and onStart reapplies it each time.
		 */
		int themeIndex = -1;
		private int barTitle = -1;
		boolean enablezoom = false;
		/**
		 * When true, onCreateOptionsMenu shows the spinner on the refresh item as soon as the menu
		 * is built.
		 */
		boolean progress = false;
		boolean geolocation = false;
		
		/**
		 * Sets built-in controls, zoom support, overview mode and wide viewport together in
		 * onCreate.
		 */
		private boolean zoomControlExists = true;
	
	 /**
	  * Calls a no-argument WebView method by name, if it exists.
	  */
	 private void invokeWebViewMethod(String name) {
	        // Because the method is found by reflection, nothing runs unless WebView has a public
	        // no-argument method of that name. Lookup failures, access failures and exceptions
	        // thrown by the method are all ignored.
	        if (webView != null) {
	          java.lang.reflect.Method methodToInvoke = null;
	          try {
	            methodToInvoke = WebView.class.getMethod(name);
	          } catch (NoSuchMethodException ignored) {
	          }
	          if (methodToInvoke != null) {
	            try {
	              methodToInvoke.invoke(webView);
	            } catch (IllegalAccessException ignored) {
	            } catch (InvocationTargetException ignored) {
	            }
	          }
	        }
	    }
		
	 /**
	  * Returns true if the page path does not step out of the asset folder.
	  */
	 private static boolean isAssetPagePath(String pageNav) {
	        // pageNav must be non-null because indexOf is called on it; onCreate filters out null
	        // and empty values first.
	        String path = pageNav;
	        // The checked part ends at whichever of '?' or '#' comes first. For
	        // /docs/page.html?x=1#top, cut is 15 and only /docs/page.html remains.
	        int cut = path.indexOf('?');
	        int hash = path.indexOf('#');
	        if (hash >= 0 && (cut < 0 || hash < cut)) {
	            cut = hash;
	        }
	        if (cut >= 0) {
	            path = path.substring(0, cut);
	        }
	        // Decoding first exposes encoded dots, so /a/%2E%2E/b becomes /a/../b. Swapping
	        // backslashes for slashes makes ..\x split like ../x.
	        path = Uri.decode(path).replace('\\', '/');
	        // Rejects only segments exactly equal to "..". For /a/../b the third segment fails the
	        // check, while a name like ... is allowed.
	        for (String segment : path.split("/")) {
	            if (segment.equals("..")) {
	                return false;
	            }
	        }
	        return true;
	    }

	    /**
	     * Show the indeterminate refresh progress indicator
	     */
	    protected final void showRefreshProgress() {
	            if (refreshItem != null) {
	                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	            }
	    }

	    /**
	     * Hide the indeterminate refresh progress indicator
	     */
	    protected final void hideRefreshProgress() {
	            if (refreshItem != null) {
	                refreshItem.setActionView(null);
	            }
	    }

			/**
			 * Exit
			 */
			@Override
			public void onBackPressed() {
				// The helper is called first, then the default handling finishes the activity.
				ActivityLifecycleHelper.onBackPressed(this);
				super.onBackPressed();
			}

			/**
			 * onCreate
			 */
			@Override
			public void onCreate(Bundle savedInstanceState) {
				// The layout must be in place before webView1 and contentLayout are looked up
				// below.
				super.onCreate(savedInstanceState);
		    	setContentView(R.layout.html5531);
				
				Analytics.init((Context) this);
					
	                // Load the action bar theme index
	                if (themeIndex == -1) {
	                        themeIndex = ActionBarHelper.getNavigationMode(this);
	        }
				
	            ActionBar ab = getSupportActionBar();
	            // Navigation setup is skipped when getSupportActionBar returns null.
	            if (ab != null) {
	                    ActionBarHelper.setHomeEnabled(ab, false);
	                    ActionBarHelper.setupNavigation(ab, themeIndex);
	            }
			        
				
			        // onPause and onResume call CookieSyncManager.getInstance, which needs the
			        // instance created here.
			        CookieSyncManager.createInstance(this);
				
				webView = (WebView) findViewById(R.id.webView1);
				
				    webView.setWebChromeClient(new GeoWebChromeClient(this, (byte) 0));
				 
						if(geolocation == true){
							webView .getSettings().setGeolocationEnabled(true);
						}
			
					webView.setWebViewClient(new Html5531WebViewClient(this, (byte) 0));
					
					// Scripts, script-opened windows, the database under the package's data folder
					// and DOM storage are enabled before any page loads.
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					webView.getSettings().setLightTouchEnabled(true);
					
					webView.getSettings().setDatabaseEnabled(true);
					webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
					
		    		webView.getSettings().setDomStorageEnabled(true);
					
					// The guard limits setPluginState to API level 8 and above, where the method
					// is available.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
					      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
					    }
					
			      		webView.getSettings().setBuiltInZoomControls(zoomControlExists);
			        	webView.getSettings().setSupportZoom(zoomControlExists);
				        webView.getSettings().setLoadWithOverviewMode(zoomControlExists);
				        webView.getSettings().setUseWideViewPort(zoomControlExists);
					
			// Handle file downloads
			webView.setDownloadListener(new Html5531DownloadListener(this));
					
				// The empty default lets a null intent fall through. A missing extra makes
				// getStringExtra return null, and the check below treats that the same as empty.
				String pageNav = "";
				Intent index = getIntent();
				if (index != null) {
					pageNav = index.getStringExtra("com.mivorio.dev31753.app106535.NAVIGATION_PAGE");
				}
			    
			    // Loading order: a non-empty page extra that passes the path check, then saved
			    // WebView state, then the default URL resource. The extra is appended with no
			    // slash, so /start.html opens inside the Html5531 folder, while start.html becomes
			    // Html5531start.html. On recreation, an extra still on the intent takes priority
			    // over saved state.
			    if (pageNav != null && !pageNav.equals("") && isAssetPagePath(pageNav)) {
			    	String url = "file:///android_asset/Html5531" + pageNav;
			    	webView.loadUrl(url);
			    } else if (savedInstanceState != null) {
	            	// Reads back the history stored by onSaveInstanceState; reached only without a
	            	// usable page extra.
	            	webView.restoreState(savedInstanceState);
		        } else {
			      	webView.loadUrl(getString(R.string.Html5531_webview_content));
			    }
				
				//add layout
				LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentLayout);
		        // Runs once the layout and WebView exist; contentLayout goes to the helper with
		        // AdPosition.NONE, and AdHelper.setup runs after.
		        ActivityLifecycleHelper.onCreate(this, adLayout, AdPosition.NONE);
		        
		            AdHelper.setup(this);
			}
			
			 @Override
			    protected Dialog onCreateDialog(int id) {
			        Dialog dialog = null;
			        // Id 0 is built by DialogFactory. Any other id goes to the default
			        // implementation, which returns null when it does not know the id.
			        switch (id) {
			            case 0:
			                dialog = DialogFactory.createDialog(this);
			                break;
			            default:
			                dialog = super.onCreateDialog(id);
			                break;
			        }

			        return dialog;
			    }

			    /** Prepare (update) dialogs before display. */
			    @Override
			    protected void onPrepareDialog(int id, Dialog dialog) {
			        super.onPrepareDialog(id, dialog);
			        // Before each showing of id 0, the factory's prepareDialog runs after the
			        // default preparation.
			        switch (id) {
			            case 0:
			                DialogFactory.prepareDialog(dialog);
			                break;
			        }
			    }
			    
				/**
				 * Menu On Create
				 */
				@Override
				public boolean onCreateOptionsMenu(Menu menu) {
						MenuInflater inflater = getSupportMenuInflater();
						inflater.inflate(R.menu.webview_options_menu, menu);

						ActionBarHelper.addCommonMenuItems(inflater, menu);
			            // The refresh item is found in the menu after the shared items are added.
			            // This is where refreshItem gets its only value.
			            refreshItem = menu.findItem(R.id.refresh);
			            if (progress) {
			                showRefreshProgress();
			            }
			            
					return super.onCreateOptionsMenu(menu);
				}
			/**
			 * On Destroy 
			 */
			@Override
			protected void onDestroy() {
					ActivityLifecycleHelper.onDestroy(this);
					super.onDestroy();
			}
///////////Native Browser Control START///////////////////////
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) 
			{
				// Back walks WebView history first, returning true for each step. Only with no
				// history left does the key fall to the default handling, which can lead to
				// onBackPressed.
				if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) 
				{
					webView.goBack();
					return true;
				}
				return super.onKeyDown(keyCode, event);
			}
		  @Override
		  public boolean onOptionsItemSelected(MenuItem item) {
		    // Stays true for refresh and for items the helper accepts; only items the helper
		    // declines use super's result.
		    boolean result = true;
		    switch (item.getItemId()) {
		            case R.id.refresh:
		                    if (webView != null) {
		                                    webView.reload();
		                    }
		                    break;
		            default:
		                // Let the helper handle the item first
		                if (!ActionBarHelper.handleMenuItem(this, item)) {
		                    // Not handled by the helper, handle normally
		                    result = super.onOptionsItemSelected(item);
		                    break;
		            }
			}
			return result;
		  }

///////////Native Browser Control END////////////////////////
			/**
			 * On Pause: pauses the WebView and cookie syncing.
			 */
		@Override
		protected void onPause() {
			// The helper calls run before super.onPause, and the WebView and cookie sync pause
			// after it. onResume reverses the order, calling the helper last.
			ActivityLifecycleHelper.onBeforePause();
			ActivityLifecycleHelper.onPause(this);
		   super.onPause();
		   invokeWebViewMethod("onPause");
		   CookieSyncManager.getInstance().stopSync();
		}
		/**
		 * Save instance state
		 */
			@Override
			protected void onSaveInstanceState(Bundle outState) {	
					super.onSaveInstanceState(outState);
					// Writes WebView history into the bundle that onCreate later passes to
					// restoreState.
					webView.saveState(outState);
			}
			/**
			 * On Resume: resumes the WebView and cookie syncing.
			 */
			@Override
			protected void onResume() { 
				super.onResume();
			    invokeWebViewMethod("onResume");
			    CookieSyncManager.getInstance().startSync();
			    ActivityLifecycleHelper.onResume(this);
			}
			/**
			 * @see android.app.Activity#onStart()
			 */
		    @Override
		    protected void onStart() {
		            super.onStart();
		            ActivityLifecycleHelper.onStart(this);
		            // Set the theme of the action bar
		            ActionBarHelper.refreshNavigation(getSupportActionBar(), themeIndex);
		        // Ended by Analytics.endSession in onStop.
		        Analytics.startSession(this, "HTML Archive");
		    }

		    /**
		     * @see android.app.Activity#onStop()
		     */
		    @Override
		    protected void onStop() {
		            super.onStop();
		            ActivityLifecycleHelper.onStop();
		            Analytics.endSession(this);
		    }

}
