/*
 * Lazily created, synchronized singleton holding a public MainTabActivity reference that other
 * code sets and reads.
 */
package com.calvitix.lover.common.util;

import com.calvitix.lover.view.activity.MainTabActivity;

public class WelcomeActivityInstance {
	public MainTabActivity welcomeActivity;
	private static WelcomeActivityInstance instance;
	
	public static synchronized WelcomeActivityInstance getInstance(){
		
		if(instance == null){
			instance = new WelcomeActivityInstance();
		}
		return instance;
	}
}
