/*
 * Keeps one shared set of service objects in a static list and hands each out through a typed
 * getter. getInstance lazily builds the single instance, whose construction fills the list;
 * releaseInstance drops both the instance and the list, so the next getInstance call builds fresh
 * services. Each getter casts the entry at a fixed index, so the index constants and the order of
 * adds in init must agree.
 */
package com.calvitix.lover.model;

import com.calvitix.lover.model.service.ICashService;
import com.calvitix.lover.model.service.IDiaryService;
import com.calvitix.lover.model.service.IMessageService;
import com.calvitix.lover.model.service.IService;
import com.calvitix.lover.model.service.ITargetService;
import com.calvitix.lover.model.service.ITreatyService;
import com.calvitix.lover.model.service.IUserService;
import com.calvitix.lover.model.service.impl.CashService;
import com.calvitix.lover.model.service.impl.DiaryService;
import com.calvitix.lover.model.service.impl.MessageService;
import com.calvitix.lover.model.service.impl.TargetService;
import com.calvitix.lover.model.service.impl.TreatyService;
import com.calvitix.lover.model.service.impl.UserService;

import java.util.ArrayList;
import java.util.List;

public class LoveModel {
	//更改服务时，请更改标志位
	private final static int USER_SERVICE = 0;
	private final static int MESSAGE_SERVICE = 1;
	private final static int DIARY_SERVICE = 2;
	private final static int CASH_SERVICE = 3;
	private final static int TREATY_SERVICE = 4;
	private final static int TARGET_SERVICE = 5;
	
	/**
	 * Static, so every LoveModel shares it; any construction or init call replaces it with new
	 * service objects.
	 */
	private static List<IService> services;
	private static LoveModel modelInstance = null;

	public LoveModel() {
		init();
	}

	/**
	 * Synchronized so two threads cannot both see a null instance and build two models.
	 */
	public static synchronized LoveModel getInstance() {
		if (modelInstance == null) {
			modelInstance = new LoveModel();
			init();
		}

		return modelInstance;
	}

	public static void releaseInstance() {
		if (modelInstance != null) {
			modelInstance.destory();
			modelInstance = null;
			services = null;
		}
	}

	public void destory() {
	}

	private static void init() {
		// ArrayList.add(index, e) needs an index no larger than the current size, so these adds
		// must run in ascending order; adding index 3 while only two entries exist throws
		// IndexOutOfBoundsException.
		services = new ArrayList<IService>();
		
		//更改服务时，请更改相应服务的标志位
		services.add(USER_SERVICE,new UserService());
		services.add(MESSAGE_SERVICE,new MessageService());
		services.add(DIARY_SERVICE,new DiaryService());
		services.add(CASH_SERVICE,new CashService());
		services.add(TREATY_SERVICE, new TreatyService());
		services.add(TARGET_SERVICE, new TargetService());
	}
	
	public IUserService getUserService(){
		// If a constant and the add order in init disagree, the mismatch shows up here as a
		// ClassCastException.
		return (IUserService)services.get(USER_SERVICE);
	}
	public IMessageService getMessageService(){
		return (IMessageService)services.get(MESSAGE_SERVICE);
	}
	public IDiaryService getDiaryService(){
		return (IDiaryService)services.get(DIARY_SERVICE);
	}
	public ICashService getCashService(){
		return (ICashService)services.get(CASH_SERVICE);
	}
	public ITreatyService getTreatyService(){
		return (ITreatyService)services.get(TREATY_SERVICE);
	}
	public ITargetService getTargetService(){
		return (ITargetService)services.get(TARGET_SERVICE);
	}

}
