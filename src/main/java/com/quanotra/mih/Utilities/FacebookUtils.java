/*
 * Runs Facebook SDK login and sharing for the app and then logs the user into the app's own
 * server. initFacebookCallback registers the login callback, and its success handler calls
 * initProfileInfo. That waits for a profile, then sends a Graph /me request whose email drives
 * FacebookLogin. FacebookLogin signs in to the server and, for accounts whose signup is not
 * complete, chains downloadSettingFile, then downloadGoalFile, then downloadWeightFile. The host
 * activity must forward onActivityResult, or the SDK callbacks never fire. Progress is reported
 * through a wait UI and the Login_FB_COMPLETED and Login_FB_UNCOMPLETED broadcasts.
 */
package com.quanotra.mih.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookGraphResponseException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.widget.ShareDialog;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.AccountInfo;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.mih.R;
import com.quanotra.miofit.FileType;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils {
	
	/**
	 * Tag for the download-step log lines.
	 */
	private static final String TAG = FacebookUtils.class.getSimpleName();
	
	/**
	 * Permission checked by hasPublishPermission and requested by requestPublishPermissions.
	 */
	private static final String PERMISSION = "publish_actions";
	
	/**
	 * hasReadPermission needs both of these; setReadPermissions asks for them.
	 */
	private static final List<String> mReadPermissionNeeds =
		Arrays.asList("email", "public_profile");
	
	/**
	 * Used for dialogs, resources, broadcasts and the wait UI. setReadPermissions and
	 * shareActivityContent cast it to Activity, so it must be one on those paths.
	 */
	private Context mContext;
	/**
	 * Overwritten with the SDK's current token by each permission check and by
	 * shareActivityContent.
	 */
	private AccessToken mAccessToken;
	
	private ProfileTracker mProfileTracker;
	/**
	 * Null until initFacebookCallback runs; until then onActivityResult drops results. Each init
	 * call replaces it.
	 */
	private CallbackManager callbackManager;
	
	/**
	 * Defaults to false. Only when true does the Graph /me response lead to a server login.
	 */
	private boolean mIsFacebookLogin;

	
	public FacebookUtils(Context context) {
		mContext = context;
	}
	
	public boolean isProfileExist(){
		Profile profile = Profile.getCurrentProfile();
		
		return profile != null;
	}
	
	public void setFacebookLogin(boolean flag){
		mIsFacebookLogin = flag;
	}
	
	public boolean hasPublishPermission() {
		mAccessToken = AccessToken.getCurrentAccessToken();
		
		// No current token means no permission.
		return  mAccessToken == null ? false : mAccessToken
				.getPermissions().contains(PERMISSION);
	}
	
	public boolean hasReadPermission() {
		mAccessToken = AccessToken.getCurrentAccessToken();
		
		// True only when a token exists and it has both email and public_profile.
		return mAccessToken != null && mAccessToken.getPermissions().contains("public_profile") && mAccessToken.getPermissions().contains("email");
	}
	
	/**
	 * Requires a current access token. It is called only after a profile has been found.
	 */
	public String getFbAccessToken(){
		return AccessToken.getCurrentAccessToken().getToken();
	}
	
	public void setReadPermissions(){
		// The result comes back through onActivityResult into the registered callbackManager.
		LoginManager.getInstance().logInWithReadPermissions((Activity)mContext, mReadPermissionNeeds);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("FBLogin", "onActivityResult");
		if(callbackManager != null){
			// Lets the SDK route login and share results to the callbacks registered on this
			// manager.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void requestFbUserInfoAndLogin(){
		
		// Without both read permissions, nothing is requested.
		if(hasReadPermission()){
			GraphRequest request = GraphRequest.newMeRequest(
					AccessToken.getCurrentAccessToken(),
					new GraphRequest.GraphJSONObjectCallback() {
						@Override
						public void onCompleted(JSONObject object, GraphResponse response) {
							Log.i("miH", response.toString());
							
							try {
								// Throws JSONException when the response has no id, which skips
								// the login step.
								object.getString("id");
								if(mIsFacebookLogin){
									String userEmail = object.optString("email");
									// optString gives "" for a missing email, so users who hid
									// their email get the email-access dialog instead of a login.
									if(userEmail != null && !userEmail.equals("")){
										FacebookLogin(userEmail);
									}else{
										CommonDefine.ShowAlertDialog(mContext, "", mContext.getResources().getString(R.string.DIALOG_EMAIL_ACCESS_MSG), R.string.COMMON_OK);
									}
								}
							}catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			
			Bundle parameters = new Bundle();
			// Limits the /me response to these fields. The email is what the callback above needs.
			parameters.putString("fields", "id,name,email");
			request.setParameters(parameters);
			request.executeAsync();
		}
		
	}
	
	public void logoutFb() {
		LoginManager.getInstance().logOut();
	}
	
	public void initProfileInfo() {
		// The current profile may not be available yet; wait for it to change
       if (Profile.getCurrentProfile() == null) {
    	   // The tracker stops itself on the first profile change, so the info request runs once
    	   // per wait.
    	   mProfileTracker = new ProfileTracker() {
   			@Override
   			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
   				mProfileTracker.stopTracking();
   				
   				requestFbUserInfoAndLogin();
   				}
   			};
   		}else {
   			Profile.getCurrentProfile();
   			
   			// The profile is already loaded, so the request goes out at once.
   			requestFbUserInfoAndLogin();
   		}
    }

	public void initFacebookCallback() {
		callbackManager = CallbackManager.Factory.create();
		
		LoginManager lm = LoginManager.getInstance();	
    	lm.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.i("miH", "facebook login on success");
				
				// If login succeeded without both read permissions, they are asked for again, but
				// initProfileInfo still runs right away.
				if(!hasReadPermission()){
					Log.i("miH", "facebook login setReadPermissions");
					
					setReadPermissions();
				}
				
				initProfileInfo();
			}

			@Override
			public void onCancel() {
				Log.i("miH", "facebook login onCancel");
			}

			@Override
			public void onError(FacebookException exception) {
				// A login error shows the failure dialog; a cancel only logs.
				CommonDefine.ShowAlertDialog(mContext, "", mContext.getResources().getString(R.string.LOGIN_FB_FAIL), R.string.COMMON_OK);
				Log.i("miH", "facebook login onError");
			}
		});
	}
	
	/**
	 * Returns false only when there is no current profile. True means the server request was sent,
	 * not that login succeeded. The outcome arrives in the callback.
	 */
	public boolean FacebookLogin(final String email) {
		boolean result = true;
		Profile profile = Profile.getCurrentProfile();
		if(profile != null ){
			final AccountInfo account = new AccountInfo();
			account.accountType = AccountInfo.ACCOUNT_TYPE.ACCOUNT_FACEBOOK;
			account.socialNetworkID = (profile.getId());
			account.customEmail = email;
			account.firstname = profile.getFirstName();
			account.lastname = profile.getLastName();
			account.password = "";
			//The country should be this format "TWN"
			String locale = mContext.getResources().getConfiguration().locale.getCountry();
			// A short code such as a two-letter one, or an empty one, goes through the ISO-2 to
			// ISO-3 conversion. Codes of three or more letters are used as given.
			if(locale.length() < 3){
				account.country = CommonDefine.iso2CountryCodeToIso3CountryCode(locale);
			}else{
				account.country = locale;
			}
	
			// Wait UI is turned on here. Every callback branch below turns it off, either directly
			// or at the end of the download chain.
			CommonDefine.setUIToWait(mContext, true);
	
			MyParameters.getInstance().getLoginMgr().login(account, getFbAccessToken(), new QueryResultsCallback(){
				@Override
				public void onCompleted(Object results) {

					if (results != null) {
						String jsonStr = (String)results;
						
						// This sentinel string from the login manager just ends the wait, with no
						// message.
						if(jsonStr.equals("NO_INTERNET_CONNECT")){
							CommonDefine.setUIToWait(mContext, false);
						}else{
							final HandleJsonDataUtils hjd = new HandleJsonDataUtils();
							hjd.parseLoginByFb(mContext, account, jsonStr, getFbAccessToken());
							// Decides between finishing now and first pulling the user's settings,
							// goals and weight files from the server.
							boolean isSignupCompleted = MyParameters.getInstance().getLocalDbMgr().isAccountSignupCompleted(email);
							
							if(!isSignupCompleted){
								downloadSettingFile(email);
							}else{
								// Signup is already complete: store the flag, tell listeners login
								// finished, and end the wait.
								MyParameters.getInstance().getLocalDbMgr().updateAccountSignupCompleted(email,1);
								Intent intent = new Intent();
								intent.setAction("Login_FB_COMPLETED");
								mContext.sendBroadcast(intent);
								
								CommonDefine.setUIToWait(mContext, false);
							}
						}
					}
					else{
						// A null result ends the wait without a message.
						CommonDefine.setUIToWait(mContext, false);
					}
				}
			
			});
		}else {
			result = false;
		}
		return result;
	}
	

	/**
	 * Shows an Open Graph "fitness.runs" share for the given course page. It does nothing when the
	 * share dialog cannot be shown. context must be an Activity, and its onActivityResult must
	 * reach this object, because share results come through the callbackManager created here.
	 */
	public void shareActivityContent(Context context, String sharePageUrl) 
	{
		// Start the SDK with the application context
		if (!FacebookSdk.isInitialized()) 
		{
			FacebookSdk.sdkInitialize(context.getApplicationContext());
		}
		
		boolean canPresentShareDialog = ShareDialog.canShow(ShareOpenGraphContent.class);
		if (canPresentShareDialog)
		{
			Activity activity = (Activity)context;
			
			mAccessToken = AccessToken.getCurrentAccessToken();
	       	if(mAccessToken == null){
	       		// With no token, the Graph response after any login here will not start a server
	       		// login.
	       		setFacebookLogin(false);
	       	}
	       	
	       	// Creates the callbackManager the share dialog registers on, replacing any earlier
	       	// one.
	       	initFacebookCallback();
			// open graph
			ShareDialog shareDialog = new ShareDialog(activity);
			shareDialog.registerCallback(callbackManager, shareCallback);
		
			// open graph custom type of action (fitness.runs) with the course page
			ShareOpenGraphAction action = new ShareOpenGraphAction.Builder().setActionType("fitness.runs")
				.putString("fitness:course", sharePageUrl)
				.build();
		
			// The preview is built from the action's fitness:course property, i.e. the page URL.
			ShareOpenGraphContent content = new ShareOpenGraphContent.Builder().setPreviewPropertyName("fitness:course")
				.setAction(action)
				.build();
			
			// WEB mode shows the share in a web dialog rather than the native app.
			shareDialog.show(content, ShareDialog.Mode.WEB);
		}
	}
    
	/**
	 * Only logs the share outcome; nothing else reacts to it.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            Log.d("FBSHARE", "shareCallback On cancel");
        }
        
        @Override
        public void onError(FacebookException error) {
        	// Only Graph response errors carrying a response get their user-facing title logged;
        	// other errors are silent.
        	if (error instanceof FacebookGraphResponseException) {
        		FacebookGraphResponseException graphError = (FacebookGraphResponseException)error;
        		if (graphError.getGraphResponse() != null) {
        			FacebookRequestError requestError = graphError.getGraphResponse().getError();
        			String title = requestError.getErrorUserTitle();
        			Log.d("FBSHARE", "shareCallback onError "+title);
    			}
        	}
        }
        
        @Override
        public void onSuccess(Sharer.Result result) {
        	Log.d("FBSHARE", "shareCallback onSuccess ");
        }
	};
	
	private void requestPublishPermissions(Activity activity){
		
		// Requests publish permission with the audience set to friends.
		List<String> permissionList = Arrays.asList(PERMISSION);
		LoginManager.getInstance().setDefaultAudience(DefaultAudience.FRIENDS)
				.logInWithPublishPermissions(activity, permissionList);
	}
	
	/**
	 * First step of the post-login download chain. A null result means the server could not be
	 * reached: show the no-internet dialog and end the wait. A String result is user information
	 * to parse.
	 */
	private void downloadSettingFile(final String email){
		MyParameters.getInstance().getMiHServer().getUserInformation(new QueryResultsCallback(){
			@Override
			public void onCompleted(Object results) {
	
				if(results == null){// cannot connect to server
					CommonDefine.ShowAlertDialog(mContext, "", mContext.getString(R.string.DIALOG_NOINTERNET_MSG), R.string.COMMON_OK);
					CommonDefine.setUIToWait(mContext, false);
				}else if(results instanceof String){
					QueryResultsCallback callback =  new QueryResultsCallback(){
	
						@Override
						public void onCompleted(Object results) {
							// A null result is treated as a failure.
							boolean isSuccess = results != null && (Boolean) results;
	
							if(isSuccess){
								// Change account signup_completed state
								MyParameters.getInstance().getLocalDbMgr().updateAccountSignupCompleted(email,1);
								// Lets server sync run again before the chain continues.
								CommonDefine.setForceStopSyncServerServiceFlag(false);
								Log.d("Login", "setForceStopSyncServerServiceFlag(false);~");
								
								downloadGoalFile(email);
							}else{
								CommonDefine.setUIToWait(mContext, false);
							}
						}
					};
	
					HandleJsonDataUtils hjd = new HandleJsonDataUtils();
					// Returns whether a profile existed. When it did, the parser reports through
					// callback, which continues the chain.
					boolean isProfileExist = hjd.parseGetUserInformation(mContext, (String) results, callback);

					// No server profile: signup is marked incomplete and listeners are told, so
					// they can continue signup elsewhere.
					if(!isProfileExist){
						MyParameters.getInstance().getLocalDbMgr().updateAccountSignupCompleted(email,0);
						Intent intent = new Intent();
						intent.setAction("Login_FB_UNCOMPLETED");
						mContext.sendBroadcast(intent);
						
						CommonDefine.setUIToWait(mContext, false);
					}
				}
			}
		});
	}

	/**
	 * Second step. A failed goals download is replaced by a locally generated first goals file,
	 * and the chain always goes on to the weight download.
	 */
	private void downloadGoalFile(final String email){
		MyParameters.getInstance().getDataCenter().getSingleFitFileData(FileType.GOALS, new QueryResultsCallback(){
			@Override
			public void onCompleted(Object results) {
				final boolean isSuccess = (results != null) ? true:false;

				Log.i(TAG, "download goals.fit : "+isSuccess);
				if(isSuccess){
					downloadWeightFile(email);
				}else{
					CommonDefine.generateFirstGoalFit(mContext);
					downloadWeightFile(email);
				}
			}
		});
	}

	/**
	 * Last step. On failure it generates a first weight file, then both branches end the wait,
	 * mark signup complete and broadcast Login_FB_COMPLETED.
	 */
	private void downloadWeightFile(final String email){
		MyParameters.getInstance().getDataCenter().getSingleFitFileData(FileType.WEIGHT, new QueryResultsCallback(){
			@Override
			public void onCompleted(Object results) {
				final boolean isSuccess = (results != null) ? true:false;

				Log.i(TAG, "download weight.fit : "+isSuccess);
				if(isSuccess){
					CommonDefine.setUIToWait(mContext, false);

					MyParameters.getInstance().getLocalDbMgr().updateAccountSignupCompleted(email,1);
					Intent intent = new Intent();
					intent.setAction("Login_FB_COMPLETED");
					mContext.sendBroadcast(intent);
				}else{
					CommonDefine.generateFirstWeightFit(mContext);

					CommonDefine.setUIToWait(mContext, false);

					MyParameters.getInstance().getLocalDbMgr().updateAccountSignupCompleted(email,1);
					Intent intent = new Intent();
					intent.setAction("Login_FB_COMPLETED");
					mContext.sendBroadcast(intent);
				}

			}
		});
	}
}
