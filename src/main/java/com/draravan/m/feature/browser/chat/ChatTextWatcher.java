/*
 * Reacts to every edit of the chat box: it refreshes the send buttons, empties the box when a
 * reply prefix loses its trailing text, and debounces a question search. The previous text and the
 * pending Timer are kept on GroupChatInput and shared with SearchTask.
 */
package com.draravan.m.feature.browser.chat;

import android.text.TextUtils;

import com.draravan.m.view.SimpleTextWatcher;

import java.util.Timer;

import org.apache.cordova.util.JSUtils;

/**
 * 聊天界面监听输入
 */
class ChatTextWatcher extends SimpleTextWatcher {
	final GroupChatInput outer;
	
	ChatTextWatcher(GroupChatInput outer){
		this.outer = outer;
	}
	
	@Override
    public void onTextChanged(
    		CharSequence sequence,
    		int start, int before, int count) {
        String message = sequence.toString();
        outer.updateSendButtons(message);
        
        // 发送话题回复的时候，若是删除首个字符，直接删除回复对象提示语
        if (!TextUtils.isEmpty(outer.getLastText())) {
        	final String[] words = outer.getLastText().split("<flagg;>");
        	if (words.length > 1 && before > 0) {
				// 8 is the length of "<flagg;>". For example, after an answer the box holds
				// "answerUserQuestionSplit<flagg;> ". Deleting the space leaves 31 characters, and
				// 31 - 8 = 23 = words[0].length(), so the whole prefix is cleared.
				if (message.length() - 8 == words[0].length()) {
					outer.getMessageEdit().setText("");
					return;
				}
			}
        }
        
        final String receiveSplit = "<flagg;>";
        // Cancelling on every change means only text left alone for one second reaches SearchTask.
        if (outer.getSearchTimer() != null) {
        	outer.getSearchTimer().cancel();
        }
        
        String[] s = message.split(receiveSplit);
        // split drops trailing empty parts, so "abc<flagg;>" also counts as one part. Blank text,
        // or text with a part after the separator, stops the search instead.
        if (s.length == 1 && !TextUtils.isEmpty(s[0].trim())) {
        	outer.setSearchTimer(new Timer());
        	
        	outer.getSearchTimer().schedule(
        			new SearchTask(this), 1000);
        } else {
        	String script = "window.GroupChat.searchAskAndChat(false)";
        	
        	JSUtils.loadJavascript(outer.getWebView(),
        			"window.GroupChat", script);
        }
        
        outer.setLastText(message);
    }
}
