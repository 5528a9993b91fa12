package com.dalritra.aa.gwt.common.ui;

/**
 * Singleton that passes UI helper calls (image paths, error handling,
 * wait indicator) on to a UIMediatorWorker.
 */
public class UIMediator implements UIMediatorWorker{

	/**
	 * Null until init is called. The public constructor does not set it.
	 */
	protected static UIMediator instance;

	/**
	 * The work is delegated out to this
	 */
	private UIMediatorWorker worker;
	
	
	/**
	 * @param worker the worker every call is passed to
	 */
	public UIMediator(UIMediatorWorker worker){
		this.worker = worker;
	}
	
	/**
	 * Creates the singleton instance if there is none yet.
	 * 
	 * @param worker the worker every call is passed to
	 */
	public static void init(UIMediatorWorker worker){
		// Only the first init takes effect, and later workers are ignored.
		if (instance == null){
			instance = new UIMediator(worker);
		}
	}
	
	/**
	 * Returns null if init has not been called.
	 */
	public static UIMediator getInstance(){
		return instance;
	}	
	
	@Override
	public String getImagePathFor(String img) {
		return worker.getImagePathFor(img);
	}

	@Override
	public void handleError(String action, Throwable t, Runnable onDone) {
		worker.handleError(action, t, onDone);
		
	}

	/**
	 * Handles the error without a follow-up action.
	 */
	public void handleError(String action, Throwable caught) {
		// Passes null as onDone, so the worker gets no follow-up action.
		worker.handleError(action, caught, null);
		
	}

	@Override
	public void turnOffWait() {
		worker.turnOffWait();
		
	}

	@Override
	public void turnOnWait(String msg) {
		worker.turnOnWait(msg);
		
	}
	
	
}
