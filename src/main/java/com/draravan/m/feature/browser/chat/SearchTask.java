/*
 * Debounced search that fires one second after the last edit. On the UI thread it rereads the box
 * and passes the trimmed text to the page's search only if it counts as a question; otherwise it
 * clears the search with false.
 */
package com.draravan.m.feature.browser.chat;

import com.calneno.common.tool.ThreadUtils;

import java.util.TimerTask;

import org.apache.cordova.util.JSUtils;
import org.json.JSONObject;

class SearchTask extends TimerTask {
	final ChatTextWatcher watcher;
	
	SearchTask(ChatTextWatcher watcher){
		this.watcher = watcher;
	}
	
	@Override
	public void run() {
		ThreadUtils.runOnUiThread(() -> {
			// Reads the text at fire time, not the text that scheduled this task.
			String message = watcher.outer.getMessageEdit().getText()
					.toString().trim();
			
			if (watcher.outer.matchesQuestionPattern(message)) {
				// 输入内容作为 JS 字符串字面量传入，需转义
				String script = "window.GroupChat.searchAskAndChat(" + JSONObject.quote(message) + ")";
				
				JSUtils.loadJavascript(watcher.outer.getWebView(),
						"window.GroupChat", script);
			} else {
				String script = "window.GroupChat.searchAskAndChat(false)";
				
				JSUtils.loadJavascript(watcher.outer.getWebView(),
						"window.GroupChat", script);
			}
		});
	}
}
