/*
 * Timer task that, after the delay set by GroupChatInput.scheduleFocus, moves to the UI thread and
 * asks the page to focus its input box.
 */
package com.draravan.m.feature.browser.chat;

import com.calneno.common.tool.ThreadUtils;

import java.util.TimerTask;

import org.apache.cordova.util.JSUtils;

class FocusTask extends TimerTask {
	final GroupChatInput outer;
	
	FocusTask(GroupChatInput outer){
		this.outer = outer;
	}
	
	@Override
	public void run() {
		ThreadUtils.runOnUiThread(() -> {
			String script = "window.GroupChat.focusInInputBox();";
			
			JSUtils.loadJavascript(outer.getWebView(), "window.GroupChat", script);
		});
	}
}
