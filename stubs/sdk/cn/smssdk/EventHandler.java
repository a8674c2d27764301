package cn.smssdk;

/** Stand-in for the SMS SDK's event handler (see SMSSDK): the app overrides afterEvent. */
public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
