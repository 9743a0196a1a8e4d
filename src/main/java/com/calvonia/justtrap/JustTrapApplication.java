package com.calvonia.justtrap;

import android.app.Application;

import com.onesignal.OneSignal;

public class JustTrapApplication extends Application {

	/** called when the application is starting, before any other applicaton objects have been created **/
	@Override   
	public void onCreate() {  

		// The SDK is initialised before the subscription is turned on.
		OneSignal.startInit(this).init();  
		OneSignal.setSubscription(true);  

	}


}
