/*
 * Native input bar for a group chat page shown in a Cordova WebView. It binds the bar's views from
 * the hosting fragment or activity and switches between keyboard, emoji panel, extra-items grid
 * and voice button. It sends text, questions, answers and images by running window.GroupChat
 * scripts in the page. The page drives it back through onInputStateChanged and onSoftInputChanged,
 * while ChatTextWatcher, SearchTask and FocusTask use the package-private accessors to share
 * lastText, searchTimer and the WebView. Every view is looked up through the host when the
 * constructor runs.
 */
package com.draravan.m.feature.browser.chat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.draravan.m.feature.browser.FileChooserFacade;
import com.draravan.m.lib.R;
import com.draravan.mobile.util.AppEnvUtils;
import com.draravan.mobile.util.AppUtils;
import com.draravan.mobile.util.PanelSwitchUtils;
import com.draravan.m.view.AudioTextView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.calneno.common.tool.ThreadUtils;
import com.calneno.common.tool.image.ThreadPool;
import com.calneno.common.tool.permission.PermissionRequest;
import com.app.common.util.StorageUtils;
import com.calneno.common.util.image.ImageInfo;
import com.app.common.util.PrefsUtils;
import com.app.common.util.ScreenUtils;
import com.app.common.util.DensityUtils;
import com.app.common.util.AppContextHolder;
import com.app.common.util.ViewUtils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

import movement.LinkTouchMovementMethod;
import span.VerticalImageSpan;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.browser.extend.XCordovaWebViewImpl;
import org.apache.cordova.browser.ui.BaseFragment;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.tool.PictureChooser;
import org.apache.cordova.util.JSUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论区的指令输入框
 */
public class GroupChatInput implements View.OnClickListener,
                                       AudioTextView.OnRecordTouchListener,
                                       EmojiconGridFragment.OnEmojiconClickedListener,
                                       EmojiconsFragment.OnEmojiconBackspaceClickedListener
{
    /**
     * Preference key: the voice tip is shown while this reads true (the default), and false is
     * stored after it has been shown once.
     */
    public static final String SPEECH_GUIDE_KEY = "showSpeechGuide";

    /**
     * The page hosting the chat; every script runs in it, and it also leads to the Cordova host
     * and activity.
     */
    private XSystemWebView webView;
    private LinearLayout messageLayout;
    private EmojiconEditText messageEdit;
    private TextView submitButton;
    private AudioTextView audioTextView;

    private CheckBox emojiCheck;
    private CheckBox chooseCheck;
    private CheckBox audioCheck;//切换文字和语音，是否打开语音输入

    private KPSwitchPanelLinearLayout panelRoot;
    /**
     * Optional; showLoading and hideLoading do nothing while it is null.
     */
    private LoadingListener loadingListener;

    private RelativeLayout audioStatusLayout;
    private ImageView talkingImage;
    private TextView talkingText;
    private TextView talkingCancelText;
    /**
     * Set while a hold-to-talk gesture is in progress and cleared by both stop and cancel.
     */
    private boolean recording;

    /**
     * Created lazily by getMediaHelper; onActivityResult forwards results only once it exists.
     */
    private FileChooserFacade mediaHelper;

    /**
     * 选择的图片
     */
    private ArrayList<ImageInfo> selectedImages;

    /**
     * Time of the last accepted record start; startRecording skips its setup for starts within
     * 1000 ms of it.
     */
    private long lastRecordTime       = 0;
    /**
     * Read from the page URL's chat_id parameter and used as the preference key that remembers
     * text or voice mode for each chat.
     */
    private String chatId;
    private RecyclerView moreItemsRecycler;

    /**
     * 上一次输入框的内容
     */
    private String lastText;
    /**
     * Debounce timer for the question search, replaced on each edit by ChatTextWatcher.
     */
    private Timer searchTimer;

    /**
     * 未获取到服务端正则表达式时，用于判断输入是否为提问的关键词
     */
    private String[] questionKeywords = {"吗","哪","请问","怎","是不是","有没","谁","有人","是否","如何","请教","能否","求助","?","？"};


    /**
     * Fails fast on a null WebView, then inflates and binds the views at once, so the host's
     * layout must already be reachable.
     */
    public GroupChatInput(XSystemWebView webView) {
        this.webView = webView;

        checkWebView();
        initViews();
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * Status codes from the page. 5 hides the bar and keyboard. 0 unchecks every toggle and closes
     * both panel and keyboard. 1 re-clicks whichever toggle is checked, or else toggles the soft
     * keyboard. 2, 3 and 4 open the emoji, voice or extra-items mode. Null input is ignored.
     */
    public void onInputStateChanged(ChatInputState data) {
        if (data == null) {
            return;
        }

        if (data.status == 5) {
            messageLayout.setVisibility(View.GONE);

            KeyboardUtil.hideKeyboard(messageLayout);
        } else {
            messageLayout.setVisibility(View.VISIBLE);
            switch (data.status) {
                case 0:
                    audioCheck.setChecked(false);
                    emojiCheck.setChecked(false);
                    chooseCheck.setChecked(false);
                    PanelSwitchUtils.hidePanelAndKeyboard(panelRoot);
                    break;
                case 1: {
                    // Emoji takes priority over extra items, and extra items over voice. Clicking
                    // a checked CheckBox unchecks it and runs its listener, which leaves that
                    // mode.
                    View clickView = null;
                    if (emojiCheck.isChecked()) {
                        clickView = emojiCheck;
                    } else if (chooseCheck.isChecked()) {
                        clickView = chooseCheck;
                    } else if (audioCheck.isChecked()) {
                        clickView = audioCheck;
                    }

                    if (clickView != null) {
                        clickView.performClick();
                    } else {
                        // No toggle is checked, so the keyboard itself is toggled.
                        InputMethodManager systemService = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (systemService != null) {
                            systemService.toggleSoftInput(
                                    0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    break;
                }
                case 2:
                    // Clicks only while unchecked, because a click on a checked box would close
                    // the mode instead. The toggle is made visible first so the mode can open even
                    // if it was hidden.
                    if (emojiCheck != null && !emojiCheck.isChecked()) {
                        emojiCheck.setVisibility(View.VISIBLE);
                        emojiCheck.performClick();
                    }
                    break;
                case 3:
                    if (audioCheck != null && !audioCheck.isChecked()) {
                        audioCheck.setVisibility(View.VISIBLE);
                        audioCheck.performClick();
                    }
                    break;
                case 4: {
                    if (chooseCheck != null && !chooseCheck.isChecked()) {
                        chooseCheck.setVisibility(View.VISIBLE);
                        chooseCheck.performClick();
                    }
                }
                break;
            }

            // Hint and text are replaced only when the page sends non-empty values, so sending
            // nothing keeps the current hint and draft. New text gets the cursor placed at its
            // end.
            if (!TextUtils.isEmpty(data.placehoder)) {
                messageEdit.setHint(data.placehoder);
            }

            if (!TextUtils.isEmpty(data.text)) {
                messageEdit.setText(data.text);
                messageEdit.setSelection(data.text.length());
            }
        }
    }

    /**
     * Keyboard commands from the page. 1 drops focus, hides the keyboard and, with no break, also
     * clears the text as 0 does. -1 hides keyboard and panel and unchecks emoji and extra items
     * without touching the text. Other values do nothing.
     */
    public void onSoftInputChanged(SoftInputState data) {
        switch (data.status) {
            case 1:
                messageEdit.clearFocus();
                KeyboardUtil.hideKeyboard(messageEdit);

            case 0:
                messageEdit.setText("");
                break;
            case -1:
                KeyboardUtil.hideKeyboard(messageEdit);

                panelRoot.setVisibility(View.GONE);
                emojiCheck.setChecked(false);
                chooseCheck.setChecked(false);

                break;
        }
    }

    /**
     * Only a helper already created by a photo or camera pick receives the result.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (mediaHelper != null) {
            mediaHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows or hides the voice toggle, then reapplies the current toggle state as if the keyboard
     * were showing, so text mode does not pop the keyboard open.
     */
    public void setAudioVisible(boolean show, @IntRange(from = 0, to = 1) int techType) {
        if (show) {
            audioCheck.setVisibility(View.VISIBLE);
        } else {
            audioCheck.setVisibility(View.GONE);
        }

        messageLayout.setVisibility(View.VISIBLE);

        toggleInput(audioCheck, true);
    }

    /**
     * Does nothing until the grid has an adapter, which setupMoreItems first creates when the
     * extra-items panel opens. After that, the list is rebuilt on the UI thread.
     */
    public void updateMoreItems(List<MoreItem> moreItems) {
        if (moreItemsRecycler.getAdapter() == null) {
            return;
        }

        ThreadUtils.runOnUiThread(() -> setupMoreItems(moreItems));
    }

    public void activateChat() {
        JSUtils.loadJavascript(getWebView(),
                "window.GroupChat", "window.GroupChat.active()");
    }

    /**
     * Puts the page chat to sleep, then stops any audio it is playing.
     */
    public void sleepChat() {
        String sleepChat = "window.GroupChat.sleep()";

        JSUtils.loadJavascript(getWebView(), "window.GroupChat", sleepChat);

        String stopAudioPlayer = "window.GroupChat.stopAudioPlayer();";

        JSUtils.loadJavascript(getWebView(), "window.GroupChat",
                "window.GroupChat.stopAudioPlayer", stopAudioPlayer);
    }

    /**
     * Any failure while starting is printed and swallowed, so the touch gesture goes on.
     */
    @Override
    public void onRecordStart(View v) {
        try {
            startRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The finger left the record button: the mic drawable goes to level 0 and the cancel hint
     * replaces the swipe hint. onMoveIn restores level 1 and the hint that startRecording shows.
     */
    @Override
    public void onMoveOut(View v) {
        talkingImage.getDrawable().setLevel(0);

        talkingText.setVisibility(View.GONE);
        talkingCancelText.setText("松开手指，取消发送");
        talkingCancelText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMoveIn(View v) {
        talkingImage.getDrawable().setLevel(1);

        talkingCancelText.setVisibility(View.GONE);
        talkingText.setText("手指上滑，取消发送");
        talkingText.setVisibility(View.VISIBLE);
    }

    /**
     * Stop and cancel reset the same state: the button label goes back and the status overlay is
     * hidden.
     */
    @Override
    public void onRecordStop(View v) {
        recording = false;

        audioTextView.setText("按住说话");
        audioStatusLayout.setVisibility(View.GONE);
    }

    /**
     * One particular single-character emoji acts as a delete key; it backspaces instead of being
     * inserted.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (emojicon == null) {
            return;
        }

        if (emojicon.getEmoji().equals(Character.toString('\u09d5'))) {
            EmojiconsFragment.backspace(messageEdit);
        } else {
            EmojiconsFragment.input(messageEdit, emojicon);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
    }

    @Override
    public void onRecordCancel(View v) {
        recording = false;

        audioTextView.setText("按住说话");
        audioStatusLayout.setVisibility(View.GONE);
    }

    /**
     * The guide popup is anchored to the voice toggle, so it waits until the toggle has a height.
     * The layout listener returns true once the guide is shown and false while the toggle is still
     * unmeasured.
     */
    public void checkSpeechGuide() {
        if (audioCheck.getHeight() > 0) {
            showSpeechGuide();
        } else {
            ViewUtils.addOnLayoutListener(audioCheck, new ViewUtils.OnLayoutListener<CheckBox>() {
                @Override
                public boolean onLayout(CheckBox checkBox) {
                    if (checkBox.getHeight() > 0) {
                        showSpeechGuide();

                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The submit button sends the box content; the voice toggle switches between text and voice.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.submit_btn) {
            try {
                //发送
                String message = messageEdit.getText().toString().trim();
                // A "<flagg;>" in the text means it starts with a reply prefix, and s[1] is the
                // user's answer. For example, "answerUserQuestionSplit<flagg;> hi" gives s[1] = "
                // hi". Text after a second separator is not sent.
                String[] s = message.split("<flagg;>");
                if (s.length > 1) {
                    //回复话题消息
                    String answerUserJsonString = (String) BasePlugin.getPluginObject(getCordovaInterface(), "answerUserQuestion");
                    // Returning here also skips scheduleFocus and leaves the box untouched.
                    if (TextUtils.isEmpty(answerUserJsonString)) {
                        AppEnvUtils.log("回答问题用户jsonString为空");
                        return;
                    }

                    // When set, the reply is sent as plain text that mentions the target user,
                    // whose JSON object is embedded raw in the at list. Otherwise it is sent as an
                    // answer tied to question_id.
                    boolean isAt = (boolean) BasePlugin.getPluginObject(getCordovaInterface(), "group_referSomeone");

                    JSONObject ja = new JSONObject(answerUserJsonString);
                    String username = ja.getString("username");
                    if (isAt) {
                        String sendTextMessage = "window.GroupChat.sendMessage('text','" + AppUtils.escapeQuotes(s[1]) + "',{at:[" + answerUserJsonString + "]})";
                        JSUtils.loadJavascript(getWebView(), "window.GroupChat", sendTextMessage);
                        messageEdit.setText("");// 清空

                    } else {
                        String question_id = ja.getString("question_id");
                        String jsonString = new JSONObject().put("question_id", question_id).put("content",
                                s[1]).toString();
                        String sendTextMessage = "window.GroupChat.sendMessage('answer'," + jsonString + ")";
                        JSUtils.loadJavascript(getWebView(), "window.GroupChat", sendTextMessage);
                        messageEdit.setText("");// 清空

                        // After an answer, the box is rebuilt with the same reply prefix, so the
                        // next message also answers this question. The prefix is drawn as one
                        // "@username" image that spans all of its characters.
                        String name = "answerUserQuestionSplit<flagg;>";
                        SpannableString sp = new SpannableString(name);

                        // @人 聊天编辑栏
                        BitmapDrawable bitmapDrawable;

                        Context context = messageEdit.getContext();
                        bitmapDrawable = createMentionDrawable(context, username);

                        bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(),
                                bitmapDrawable.getIntrinsicHeight());
                        VerticalImageSpan imageSpan = new VerticalImageSpan(bitmapDrawable, ImageSpan
                                .ALIGN_BOTTOM);
                        sp.setSpan(imageSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // 文字点击效果
                        messageEdit.setMovementMethod(LinkTouchMovementMethod.getInstance());
                        messageEdit.setText(sp);
                        // The trailing space puts text after the separator; ChatTextWatcher
                        // empties the box when this space is deleted.
                        messageEdit.append(" ");// 下划线 还原一个空格
                    }

                    // Both reply paths end with the cursor at the end and the keyboard up, ready
                    // for the next reply.
                    messageEdit.setFocusableInTouchMode(true);
                    messageEdit.setFocusable(true);
                    messageEdit.setSelection(messageEdit.getText().toString().length());
                    KeyboardUtil.showKeyboard(messageEdit);
                } else {
                    // Plain text goes through escapeQuotes into a single-quoted JS literal.
                    // Questions go as an object built by JSONObject, which does its own escaping.
                    if (!matchesQuestionPattern(message)) {
                        String sendTextMessage = "window.GroupChat.sendMessage('text','" + AppUtils.escapeQuotes(message) + "')";
                        JSUtils.loadJavascript(getWebView(), "window.GroupChat", sendTextMessage);
                    } else {
                        String jsonString = new JSONObject().put("content", message).toString();
                        String sendQuestionMessage = "window.GroupChat.sendMessage('question'," + jsonString + ")";
                        JSUtils.loadJavascript(getWebView(), "window.GroupChat", sendQuestionMessage);
                    }
                }

                // Reply sends already reset the box above, so only normal sends are cleared here.
                if (s.length == 1) {
                    messageEdit.setText("");// 清空
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Refocuses the page input after every submit, including ones that threw. The early
            // return above is the only exception.
            scheduleFocus();
        } else if (id == R.id.send_emoji_audio) {
            //语音/文字切换
            toggleInput(audioCheck, false);
        }
    }

    protected void showLoading() {
        if (loadingListener != null) {
            loadingListener.showLoadingView();
        }
    }

    protected void hideLoading() {
        if (loadingListener != null) {
            loadingListener.hideLoadingView();
        }
    }

    /**
     * Package-private accessors that let ChatTextWatcher and SearchTask share the last text, the
     * edit box and the debounce timer.
     */
    String getLastText() {
        return lastText;
    }

    EmojiconEditText getMessageEdit() {
        return messageEdit;
    }

    Timer getSearchTimer() {
        return searchTimer;
    }

    void setLastText(String lastText) {
        this.lastText = lastText;
    }

    void setSearchTimer(Timer searchTimer) {
        this.searchTimer = searchTimer;
    }

    private void checkWebView() {
        if (webView == null) {
            throw new NullPointerException("WebView must not be null!");
        }
    }

    /**
     * Views are looked up in the hosting BaseFragment when the WebView has one, and in the
     * activity otherwise.
     */
    private <T extends View> T findViewById(int id) {
        Object host = getHost();
        if (host instanceof BaseFragment) {
            return ((BaseFragment) host).findViewById(id);
        }

        FragmentActivity activity = getActivity();
        return activity.findViewById(id);
    }

    private FragmentActivity getActivity() {
        return (FragmentActivity) getCordovaInterface().getActivity();
    }

    private CordovaInterface getCordovaInterface() {
        return getWebView().getCordovaInterface();
    }

    private CordovaWebView getCordovaWebView() {
        return getWebView().getCordovaWebView();
    }

    /**
     * Lazy, so the file chooser is created only once a photo or camera item is used.
     */
    private FileChooserFacade getMediaHelper() {
        if (mediaHelper == null) {
            mediaHelper = FileChooserFacade.create(getActivity(), getWebView());
        }
        return mediaHelper;
    }

    /**
     * Only the extended web view implementation exposes a host. Any other implementation gives
     * null, which sends lookups and fragments to the activity.
     */
    private Object getHost() {
        CordovaWebView webView = getCordovaWebView();
        if (webView instanceof XCordovaWebViewImpl) {
            return ((XCordovaWebViewImpl) webView).getHost();
        }
        return null;
    }

    XSystemWebView getWebView() {
        return webView;
    }

    /**
     * chat_id from the page URL keys the saved text or voice mode. Both view fields are still null
     * on construction, so the two stubs are inflated before bindViews looks up their children.
     */
    private void initViews() {
        Uri preUri = Uri.parse(getWebView().getUrl());
        chatId = preUri.getQueryParameter("chat_id");

        if (messageLayout == null) {
            ViewStub inputStub = findViewById(R.id.message_layout);
            inputStub.inflate();
        }

        if (audioStatusLayout == null) {
            ViewStub inputStub = findViewById(R.id.audio_status_layout);
            inputStub.inflate();
        }

        bindViews();
    }

    private void bindViews() {
        messageLayout = findViewById(R.id.message_layout);
        submitButton = findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);

        audioTextView = findViewById(R.id.send_audio);
        audioTextView.setTouchListener(this);

        emojiCheck = findViewById(R.id.send_emoji_check);
        chooseCheck = findViewById(R.id.send_choose_check);

        audioCheck = findViewById(R.id.send_emoji_audio);
        audioCheck.setOnClickListener(this);
        // Restores the mode saved for this chat; the default "sendText" means text mode.
        if ("recordAudio".equals(PrefsUtils.getString(chatId, "sendText"))) {
            audioCheck.setChecked(true);
        } else {
            audioCheck.setChecked(false);
        }

        messageEdit = findViewById(R.id.send_message);
        // The watcher keeps this instance so it can update buttons, lastText and the search timer.
        messageEdit.addTextChangedListener(new ChatTextWatcher(this));

        panelRoot = findViewById(R.id.panel_root);
        // Keyboard visibility changes reach switchPanel with no toggle; a showing keyboard
        // unchecks all toggles.
        KeyboardUtil.attach(getActivity(), panelRoot,
                visible -> switchPanel(null, false, visible));
        // The callback passes the clicked emoji or extra-items view to toggleInput and ignores
        // isBodyVisible.
        PanelSwitchUtils.attach(panelRoot, emojiCheck,
                chooseCheck, messageEdit, (v, isBodyVisible) -> toggleInput(v, false));

        FragmentManager fragmentManager;
        Object host = getHost();
        // Using the host fragment's child manager ties the emoji fragment to that fragment rather
        // than to the activity.
        if (host instanceof Fragment) {
            fragmentManager = ((Fragment) host).getChildFragmentManager();
        } else {
            fragmentManager = getActivity().getSupportFragmentManager();
        }

        EmojiconsFragment emojiconsFragment = EmojiconsFragment.newInstance(false);
        emojiconsFragment.setOnEmojiconClickedListener(this);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.emojicons, emojiconsFragment).commit();

        moreItemsRecycler = findViewById(R.id.moreItemsRv);

        // Applies the restored voice or text state. Passing true keeps text mode from opening the
        // keyboard at startup, while a saved voice mode asks for the record permission right away.
        toggleInput(audioCheck, true);

        // The overlay stays hidden until a recording starts.
        audioStatusLayout = findViewById(R.id.audio_status_layout);
        talkingImage = findViewById(R.id.talking_img);
        talkingText = findViewById(R.id.talking_text);
        talkingCancelText = findViewById(R.id.talking_cancel_text);
        audioStatusLayout.setVisibility(View.GONE);
    }

    /**
     * 根据服务端下发的正则表达式对输入字符串进行匹配，未下发时按关键词匹配
     */
    boolean matchesQuestionPattern(String textMessage) {
        boolean equalsPattern = false;
        boolean isGetPattern = false;

        //从service端获取@正则表达式
        Object ReceiveSearchPattern = BasePlugin.getPluginObject(getCordovaInterface(), "ReceiveSearchPattern");
        if (ReceiveSearchPattern != null) {
            try {
                String search_pattern_string = String.valueOf(ReceiveSearchPattern);
                if (!TextUtils.isEmpty(search_pattern_string)) {
                    //结果是一个正则表达式列表
                    JSONArray arrays = new JSONArray(search_pattern_string);
                    for (int i = 0; i < arrays.length(); i++) {
                        String pattern_str = arrays.getString(i);
                        Pattern pattern = Pattern.compile(pattern_str);
                        equalsPattern = pattern.matcher(textMessage).matches();
                        if (equalsPattern) {
                            break;
                        }
                    }
                    isGetPattern = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Fallback when no pattern list was available or it failed to parse. Any keyword found
        // anywhere counts; for example, "anyone here?" matches "?".
        if (!isGetPattern) {
            for (int i = 0; i < questionKeywords.length; i++) {
                if (textMessage.contains(questionKeywords[i])) {
                    equalsPattern = true;
                    continue;
                }
            }
        }
        return equalsPattern;
    }

    /**
     * Each call starts a new Timer, whose FocusTask runs 150 ms later.
     */
    private void scheduleFocus() {
        if (getWebView() != null) {
            new Timer().schedule(new FocusTask(this), 150L);
        }
    }

    /**
     * Null or empty picks are ignored. The selectedImages list is reused across calls and cleared
     * first.
     */
    private void sendImages(List<Uri> fileUris) {
        if (fileUris == null || fileUris.isEmpty()) {
            return;
        }

        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        } else {
            selectedImages.clear();
        }

        for (int i = 0; i < fileUris.size(); i++) {
            Uri fileUri = fileUris.get(i);

            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setSrcPath(fileUri.toString());
            imageInfo.setNeedBase64(true);

            selectedImages.add(imageInfo);
        }

        showLoading();

        // The loading view stays up until processImages calls back. The reply check reads the box
        // at that moment, so edits made meanwhile decide where the images go.
        ThreadPool.getInstance().processImages(
                AppContextHolder.getContext(), selectedImages, () -> {
                    hideLoading();

                    boolean is_answer = false;
                    String question_id = null;

                    String editMessage = messageEdit.getText().toString();
                    String receiveSplit = "<flagg;>";
                    String[] s = editMessage.split(receiveSplit);
                    // With a reply prefix, images go as 'answer_image' with question_id. If the
                    // stored reply JSON fails to parse, they fall back to plain 'image' messages.
                    if (s.length > 1) {
                        String answerUserJsonString = (String) BasePlugin.getPluginObject(getCordovaInterface(), "answerUserQuestion");
                        try {
                            JSONObject subqueObj = new JSONObject(answerUserJsonString);
                            question_id = subqueObj.getString("question_id");
                            is_answer = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    for (int i = 0; i < selectedImages.size(); i++) {
                        ImageInfo imageInfo = selectedImages.get(i);

                        try {
                            // 获取ImageInfo的对象 ，并转为json所对应的字符串
                            Gson gson = new Gson();
                            // Each ImageInfo is serialised by Gson and its JSON placed inside a
                            // single-quoted JS string, one message per image.
                            JsonObject json = (JsonObject) gson.toJsonTree(imageInfo);
                            if (is_answer) {
                                json.addProperty("question_id", question_id);
                                JSUtils.loadJavascript(getWebView(), "window.GroupChat",
                                        "window.GroupChat.sendMessage('answer_image','" + json.toString() + "')");
                            } else {
                                JSUtils.loadJavascript(getWebView(), "window.GroupChat",
                                        "window.GroupChat.sendMessage('image','" + json.toString() + "')");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The UI switches to recording every time. A start within one second of the previous one only
     * refreshes lastRecordTime and returns, so rapid repeats keep postponing the rest.
     */
    private void startRecording() {
        messageEdit.setText("");

        recording = true;

        talkingImage.getDrawable().setLevel(1);

        talkingCancelText.setVisibility(View.GONE);
        talkingText.setVisibility(View.VISIBLE);
        talkingText.setText("手指上滑，取消发送");

        audioTextView.setText("松开结束");

        if (System.currentTimeMillis() - lastRecordTime <= 1000) {
            lastRecordTime = System.currentTimeMillis();
            return;
        }

        lastRecordTime = System.currentTimeMillis();

        // Creates the audio directory if it is missing, before naming the output file.
        File campusCircleAudio = new File(StorageUtils.getAudioDirPath());

        if (!campusCircleAudio.exists()) {
            campusCircleAudio.mkdirs();
        }

        File outputFile = new File(campusCircleAudio, "drivingClubAudio.mp3");
    }

    /**
     * showing comes from the keyboard listener, and check is the clicked toggle or null. A checked
     * voice toggle requests microphone permission; once granted, it swaps the text box for the
     * record button and saves the mode, and denial unchecks the toggle. An unchecked voice toggle
     * restores text mode. Emoji and extra items share one panel, which shows either the emoji grid
     * or the item grid.
     */
    private void switchPanel(View check, boolean isKeyboardShowing, boolean showing) {
        if (showing) {
            emojiCheck.setChecked(false);
            chooseCheck.setChecked(false);
            audioCheck.setChecked(false);

            scheduleFocus();
            return;
        } else {
            if (audioCheck == check) {
                if (audioCheck.isChecked()) {
                    PermissionRequest.with(getActivity())
                                     .requestPermissionsVarargs(Manifest.permission.RECORD_AUDIO)
                                     .setGrantedCallback(permission -> {
                                         KeyboardUtil.hideKeyboard(messageEdit);

                                         panelRoot.setVisibility(View.GONE);
                                         chooseCheck.setVisibility(View.VISIBLE);

                                         PrefsUtils.putString(chatId, "recordAudio");

                                         messageEdit.setVisibility(View.INVISIBLE);
                                         audioTextView.setVisibility(View.VISIBLE);
                                         submitButton.setVisibility(View.INVISIBLE);
                                         scheduleFocus();
                                     })
                                     .setDeniedCallback((permissions, alwaysDenied) -> {
                                         audioCheck.setChecked(false);
                                     })
                                     .start();
                } else {
                    messageEdit.setVisibility(View.VISIBLE);
                    messageEdit.requestFocus();
                    audioTextView.setVisibility(View.INVISIBLE);
                    chooseCheck.setVisibility(View.VISIBLE);

                    if (!isKeyboardShowing) {
                        KeyboardUtil.showKeyboard(messageEdit);
                    }

                    updateSendButtons(messageEdit.getText().toString());

                    PrefsUtils.putString(chatId, "sendText");
                }

                // These run right away, not after the permission answer.
                emojiCheck.setChecked(false);
                chooseCheck.setChecked(false);
            } else {
                // A null check with the keyboard hidden changes nothing.
                if (check != null) {
                    if (emojiCheck == check) {
                        if (emojiCheck.isChecked()) {
                            findViewById(R.id.emojicons).setVisibility(View.VISIBLE);
                            moreItemsRecycler.setVisibility(View.INVISIBLE);

                            scheduleFocus();
                        }
                    } else if (chooseCheck == check) {
                        if (chooseCheck.isChecked()) {
                            findViewById(R.id.emojicons).setVisibility(View.INVISIBLE);
                            moreItemsRecycler.setVisibility(View.VISIBLE);

                            // The grid is built with the default items the first time it opens.
                            if (moreItemsRecycler.getAdapter() == null) {
                                setupMoreItems(null);
                            }

                            scheduleFocus();
                        }
                    }

                    // Opening either panel leaves voice mode.
                    messageEdit.setVisibility(View.VISIBLE);
                    messageEdit.requestFocus();
                    audioTextView.setVisibility(View.INVISIBLE);
                    audioCheck.setChecked(false);
                }
            }
        }
    }

    /**
     * Shows the voice tip only while the preference is still true. The tip is dismissed after 5
     * seconds and the preference turns false, so it appears once.
     */
    private void showSpeechGuide() {
        if (!PrefsUtils.getBoolean(SPEECH_GUIDE_KEY, true)) {
            return;
        }

        final com.draravan.m.view.popup.CommonPopupWindow tip = new com.draravan.m.view.popup.CommonPopupWindow
                .Builder(getActivity())
                .setView(R.layout.popup_voice_tip)
                .create();

        // The negative offset lifts the popup by its own height plus 30dp from below the toggle,
        // so it sits above the toggle.
        int yOff = -(tip.getPopupHeight() + DensityUtils.dp2px(30));
        tip.showAsDropDown(audioCheck, 0, yOff);

        audioCheck.postDelayed(() -> {
            tip.dismiss();
            PrefsUtils.putBoolean(GroupChatInput.SPEECH_GUIDE_KEY, false);
        }, 5000);
    }

    /**
     * Non-blank text that does not end with the separator shows the send button. Blank text or a
     * bare reply prefix shows the extra-items toggle instead, so an empty reply cannot be
     * submitted.
     */
    void updateSendButtons(String message) {
        if (message.trim().length() > 0) {
            //如果是聊天字符串，发送按钮
            if (message.trim().endsWith("<flagg;>")) {
                chooseCheck.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.INVISIBLE);
            } else {
                chooseCheck.setVisibility(View.INVISIBLE);
                submitButton.setVisibility(View.VISIBLE);
            }
        } else {
            chooseCheck.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs a toggle click through switchPanel as a non-keyboard event; isKeyboardShowing only
     * stops text mode from reopening the keyboard.
     */
    private void toggleInput(View view, boolean isKeyboardShowing) {
        switchPanel(view, isKeyboardShowing, false);
    }

    /**
     * 生成一个@某人</br>
     * 的Drawable图片资源<br/>
     * 显示在输入框里
     */
    private BitmapDrawable createMentionDrawable(Context context, String str) {
        // @人 聊天编辑栏
        String repalceName = "@" + str;
        EmojiconTextView textView;
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_send_message_dele, null);
        textView = layout.findViewById(R.id.text);
        textView.setText(repalceName);

        // Measured with UNSPECIFIED specs, so the image takes the text's natural size. The drawing
        // cache is copied as a mutable ARGB bitmap, the cache is destroyed, and the copy backs the
        // drawable.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layout.measure(measureSpec, measureSpec);
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth(), layout.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-layout.getScrollX(), -layout.getScrollY());
        layout.draw(canvas);

        layout.setDrawingCacheEnabled(true);
        bitmap = layout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);

        // Bitmap转成BitmapDrawable
        BitmapDrawable bitmapDrawable2 = new BitmapDrawable(context.getResources(), bitmap);

        layout.destroyDrawingCache();
        return bitmapDrawable2;
    }

    /**
     * Null or empty input becomes the default photo and camera items, and the caller's list is
     * filled or pruned in place. Entries without an id are dropped, and known ids get their icon
     * and, when missing, a name.
     */
    private void setupMoreItems(List<MoreItem> moreItems) {
        if (moreItems == null || moreItems.isEmpty()) {
            if (moreItems == null) {
                moreItems = new ArrayList<>();
            }

            MoreItem photo = new MoreItem("photo");
            moreItems.add(photo);

            MoreItem camera = new MoreItem("camera");
            moreItems.add(camera);
        }

        Iterator<MoreItem> iterator = moreItems.iterator();
        while (iterator.hasNext()) {
            MoreItem itemData = iterator.next();

            if (itemData == null
                    || TextUtils.isEmpty(itemData.itemId)) {
                iterator.remove();
                continue;
            }

            switch (itemData.itemId) {
                case "photo":
                    itemData.iconRes = R.drawable.ic_photo;
                    if (TextUtils.isEmpty(itemData.name)) {
                        itemData.name = getActivity().getString(R.string.photo);
                    }
                    break;
                case "camera":
                    itemData.iconRes = R.drawable.ic_camera;
                    if (TextUtils.isEmpty(itemData.name)) {
                        itemData.name = getActivity().getString(R.string.camera);
                    }
                    break;
                case "location":
                    itemData.iconRes = R.drawable.ic_location;
                    if (TextUtils.isEmpty(itemData.name)) {
                        itemData.name = getActivity().getString(R.string.location);
                    }
                    break;
            }
        }

        // An existing adapter just gets the new data; otherwise the 4-column grid and its adapter
        // are built once.
        RecyclerView.Adapter recyclerAdapter = moreItemsRecycler.getAdapter();
        if (recyclerAdapter instanceof TalentSupportAdapter) {
            ((TalentSupportAdapter) recyclerAdapter).setData(moreItems);
        } else {
            int screenWidth = ScreenUtils.getDisplayMetrics(getActivity()).widthPixels;

            int itemWidth = DensityUtils.dp2px(50);
            // Padding is one tenth of the width left after four 50dp cells. For example, on a
            // 1080px screen where 50dp = 150px: 1080 - 600 = 480, giving a 48px gap on each side.
            int leftAndRight = screenWidth - 4 * itemWidth;
            int horizontalGap = leftAndRight / 10;

            moreItemsRecycler.setPadding(horizontalGap, 0, horizontalGap, 0);
            moreItemsRecycler.setLayoutManager(
                    new GridLayoutManager(getActivity(), 4));

            TalentSupportAdapter adapter = new TalentSupportAdapter();
            adapter.setOnItemClickListener((view, holder1) -> {
                MoreItem itemData = (MoreItem) holder1.data;

                // Photo picks from the album and camera takes one shot, ignored if no file comes
                // back; both go through sendImages. Any other id is sent to the page as a
                // JSON-quoted string.
                switch (itemData.itemId) {
                    case "photo":
                        FileChooserFacade mediaHelper = getMediaHelper();

                        mediaHelper.getPictureHelper().getPictures(
                                PictureChooser.SOURCE_ALBUM, 9, 0,
                                (success, fileUris) -> sendImages(fileUris));
                        break;
                    case "camera":
                        FileChooserFacade mediaHelper2 = getMediaHelper();

                        mediaHelper2.getPictureHelper().getPicture(PictureChooser.SOURCE_CAMERA,
                                (success, fileUri) -> {
                                    if (fileUri == null) {
                                        return;
                                    }

                                    ArrayList<Uri> fileUris = new ArrayList<>();
                                    fileUris.add(fileUri);

                                    sendImages(fileUris);
                                });
                        break;
                    default:
                        String script = "window.GroupChat.sendMessage(" + JSONObject.quote(itemData.itemId) + ")";
                        JSUtils.loadJavascript(getWebView(), "window.GroupChat", script);
                }
            });

            moreItemsRecycler.setAdapter(adapter);
            adapter.register(InputMoreItemHolder.class);

            adapter.setData(moreItems);
        }
    }

    /**
     * Implemented by the screen, which shows a loading view while picked images are processed.
     */
    public interface LoadingListener {
        void showLoadingView();
        void hideLoadingView();
    }


}
