/*
 * Shows a list of photos in a swipeable full-screen pager, either as a plain viewer or as a
 * selection preview for a photo picker. The photo list does not travel in the Intent: the factory
 * methods write it as JSON to the default SharedPreferences, and loadPluginInfoFromIntent reads it
 * back. A separate path instead reads a JSON array saved through PrefsUtils under TAG. In preview
 * mode the checkbox edits selectedUrls against a limit and refreshes the send button. The result
 * goes back either from submit (RESULT_OK with "param_data") or from back (the edited list with
 * RESULT_CHANGED).
 */
package com.draravan.m.feature.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.draravan.m.common.App;
import com.draravan.m.lib.R;
import com.draravan.m.model.PhotosPluginInfo;
import com.draravan.m.view.PhotoViewPager;
import com.app.common.util.ActivityAnimUtils;
import com.app.common.util.AppContextHolder;
import com.app.common.util.JsonUtil;
import com.app.common.util.PrefsUtils;
import com.app.common.util.ToastUtil;
import com.calneno.common.util.image.BitmapUtil;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.util.CookieUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotosBrowserPluginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Also used as the PrefsUtils key for the JSON array that the EXTRA_IMAGE_VIEW path reads.
     */
    public static final String TAG = "PhotosBrowserPluginActivity";

    /**
     * 大图预览界面，还是单纯查看图片界面
     */
    private boolean isPreview = false;
    /**
     * 相册第一次进入后，已选择的图片
     */
    private ArrayList<String> selectedUrls;
    /**
     * 最大选择图片数
     */
    private int maxSelectable = 9;
    /**
     * 已选择的图片数
     */
    private int preselectedCount = 0;

    /**
     * EXTRA_PHOTOS_PLUGIN_INFO is a SharedPreferences key, not an Intent extra. The other keys are
     * Intent extras read in loadPluginInfoFromIntent.
     */
    public static final String EXTRA_PHOTOS_PLUGIN_INFO = "zzc.extras.photosPluginInfo";
    public static final String EXTRA_PREVIEW_STRINGS = "zzc.extras.ispreview.strings";
    public static final String EXTRA_IS_PREVIEW = "zzc.extras.ispreview";
    public static final String EXTRA_IMAGE_VIEW = "zzc.extras.imageview";
    public static final String EXTRA_HAS_CHOOSE_NUM = "zzc.extras.hasChooseNum";
    public static final String EXTRA_SEND_TEXT = "zzc.extras.sendtext";
    public static final String EXTRA_MAXIMUM = "zzc.extras.maximum";


    /**
     * 界面中非完成按钮文字
     */
    private String sendButtonText;

    /**
     * 创建进入大图界面的 Intent，图片信息存入 SharedPreferences
     */
    public static Intent createBaseIntent(Context activity, final PhotosPluginInfo pluginInfo) {
        // The returned Intent carries no photo data. The JSON is saved under
        // EXTRA_PHOTOS_PLUGIN_INFO, so each call overwrites what the previous one stored. apply()
        // updates the in-memory preferences at once, so the started activity reads the new value.
        Intent intent = new Intent(activity, PhotosBrowserPluginActivity.class);
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        sharedPreferences.edit().putString(EXTRA_PHOTOS_PLUGIN_INFO, JsonUtil.toJson(pluginInfo)).apply();
        return intent;
    }

    /**
     * Builds on the base intent and adds the selection state: the current URL list, the mode flag,
     * the limit and the count already chosen outside this screen.
     */
    public static Intent createPreviewIntent(Context activity, final PhotosPluginInfo pluginInfo, ArrayList<String> selectedUrls, boolean isPreview, int maxSelectable, int preselectedCount) {
        Intent intent = createBaseIntent(activity, pluginInfo);
        intent.putStringArrayListExtra(EXTRA_PREVIEW_STRINGS, selectedUrls);
        intent.putExtra(EXTRA_IS_PREVIEW, isPreview);
        intent.putExtra(EXTRA_MAXIMUM, maxSelectable);
        intent.putExtra(EXTRA_HAS_CHOOSE_NUM, preselectedCount);
        return intent;
    }

    /**
     * 同 createPreviewIntent，另可指定发送按钮文字
     */
    public static Intent createIntentWithSendText(Context activity, final PhotosPluginInfo pluginInfo, ArrayList<String> selectedUrls, boolean isPreview, int maxSelectable, int preselectedCount, String sendText) {
        // An empty or null sendText adds no extra, so updateSendButton falls back to the
        // common_send string.
        Intent intent = createPreviewIntent(activity, pluginInfo, selectedUrls, isPreview, maxSelectable, preselectedCount);
        if (!TextUtils.isEmpty(sendText)) {
            intent.putExtra(EXTRA_SEND_TEXT, sendText);
        }
        return intent;
    }


    /**
     * Stays null if no Intent arrives or the stored JSON is missing. The adapter then reports zero
     * pages.
     */
    private PhotosPluginInfo pluginInfo;
    private PhotosPagerAdapter adapter;
    /**
     * Page currently shown. Submit and the checkbox use it to find the URL they act on.
     */
    private int currentIndex;

    PhotoViewPager photoViewPager;
    TextView descriptionText;
    TextView numText;
    RelativeLayout previewLayout;
    RelativeLayout previewBottomLayout;
    TextView submitButton;
    CheckBox selectCheckBox;
    TextView previewButton;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_browser_plugin);
        StatusBarUtils.setColor(this, Color.BLACK, 0);

        photoViewPager = (PhotoViewPager) findViewById(R.id.pbrowser_vp);
        numText = (TextView) findViewById(R.id.num);
        descriptionText = (TextView) findViewById(R.id.description);
        previewLayout = (RelativeLayout) findViewById(R.id.preview_layout);
        previewBottomLayout = (RelativeLayout) findViewById(R.id.preview_bottom);
        submitButton = (TextView) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        selectCheckBox = (CheckBox) findViewById(R.id.isCheck);
        selectCheckBox.setOnClickListener(this);
        previewButton = (TextView) findViewById(R.id.preview);
        previewButton.setOnClickListener(this);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        // Must run before the adapter is built and before the isPreview check below, because both
        // read the fields this call fills.
        loadPluginInfoFromIntent();
        photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Builds the counter as one-based position over total, for example position 2 of 5
                // gives "3/5".
                String strArr[] = new String[2];
                strArr[0] = String.valueOf(position + 1);
                strArr[1] = String.valueOf(adapter.getCount());
                String pageNumber = TextUtils.join("/", strArr);
                numText.setText(pageNumber);
                descriptionText.setText(adapter.getPageTitle(position));
                currentIndex = position;
                // Does nothing outside preview, because updateCheckBox needs a non-null
                // selectedUrls.
                updateCheckBox(position);
            }
        });
        adapter = new PhotosPagerAdapter(PhotosBrowserPluginActivity.this);
        photoViewPager.setAdapter(adapter);
        final int count = adapter.getCount();
        // The counter is only set when there is more than one photo. A single photo keeps the
        // layout's own text.
        if (count > 1) {
            String strArr[] = new String[2];
            strArr[0] = String.valueOf(1);
            strArr[1] = String.valueOf(count);
            String pageNumber = TextUtils.join("/", strArr);
            numText.setText(pageNumber);
        }
        // The start page comes from pluginInfo. The description below is set for page 0, and the
        // page-change listener rewrites it when another page is selected.
        currentIndex = pluginInfo.getShowIndex();
        if (count > 0) {
            descriptionText.setText(adapter.getPageTitle(0));
        }
        photoViewPager.setCurrentItem(currentIndex);
        // Keeps two pages on each side of the current one alive, so nearby images stay loaded
        // while swiping.
        photoViewPager.setOffscreenPageLimit(2);
        // With an empty or missing list, the checkbox and send button keep their layout state
        // until the first toggle.
        if (selectedUrls != null && selectedUrls.size() > 0) {
            updateCheckBox(currentIndex);
            updateSendButton();
        }

        // Preview shows the selection bars and the send button and hides the counter and
        // description. Plain viewing does the reverse.
        if (isPreview) {
            previewLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.GONE);
            numText.setVisibility(View.GONE);
        } else {

            previewLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            numText.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only reached from a long press outside preview. The positive button saves the ImageView's
     * displayed image through BitmapUtil. Any exception while building or showing the dialog is
     * caught and dropped.
     */
    private void showSaveDialog(final ImageView imageView) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.album_save_ask);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.album_save, (dialog, which) -> BitmapUtil.saveToAlbum(AppContextHolder.getContext(),
                imageView));
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.show();
        } catch (final Exception e) {
        }
    }

    /**
     * Fills pluginInfo from one of three sources. The EXTRA_IMAGE_VIEW path returns early, so
     * isPreview stays false there. The preview path also reads the selection extras. The plain
     * path reads only the stored plugin info.
     */
    private void loadPluginInfoFromIntent() {
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Expects a stored array shaped as [title, [{url, description?}, ...], index]. On any
        // JSONException, pluginInfo remains a freshly constructed object with none of these fields
        // set.
        if (intent.getBooleanExtra(EXTRA_IMAGE_VIEW, false)) {
            pluginInfo = new PhotosPluginInfo();
            String imagesJson = PrefsUtils.getString(TAG, null);
            try {
                if (!TextUtils.isEmpty(imagesJson)) {
                    JSONArray jsonArray = new JSONArray(imagesJson);
                    String title = jsonArray.getString(0);
                    // getString also turns a numeric JSON value into text, so the index may be
                    // stored as a string or a number.
                    String index = jsonArray.getString(2);
                    int showIndex = 0;
                    // The index is one-based. For example "3" gives page 2, while "0" stays 0.
                    // Empty text, or text that is not only digits such as "-1", falls back to page
                    // 0.
                    if (!index.isEmpty() && TextUtils.isDigitsOnly(index)) {
                        showIndex = Integer.parseInt(index);
                        if (showIndex > 0) {
                            showIndex--;
                        }
                    }
                    JSONArray images = jsonArray.getJSONArray(1);
                    List<PhotosPluginInfo.PhotosEntity> photos = new ArrayList<>();
                    for (int i = 0; i < images.length(); i++) {
                        PhotosPluginInfo.PhotosEntity entity = new PhotosPluginInfo.PhotosEntity();
                        JSONObject object = images.getJSONObject(i);
                        String url = object.getString("url");
                        entity.setUrl(url);
                        // Description is optional. Without it the entity keeps whatever default
                        // PhotosPluginInfo.PhotosEntity gives.
                        if (object.has("description")) {
                            String description = object.getString("description");
                            entity.setDescription(description);
                        }
                        photos.add(entity);
                    }
                    pluginInfo.setTitle(title);
                    pluginInfo.setPhotos(photos);
                    pluginInfo.setShowIndex(showIndex);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // The preview flag decides whether selection state is read at all. Outside preview,
        // selectedUrls stays null, and every selection method checks for that.
        isPreview = intent.getBooleanExtra(EXTRA_IS_PREVIEW, false);
        if (isPreview) {
            selectedUrls = getIntent().getStringArrayListExtra(EXTRA_PREVIEW_STRINGS);
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
            pluginInfo = JsonUtil.fromJson(sharedPreferences.getString(EXTRA_PHOTOS_PLUGIN_INFO, null), PhotosPluginInfo.class);
            //根据选择器传进来的值决定最大数量的选择
            maxSelectable = getIntent().getIntExtra(EXTRA_MAXIMUM, maxSelectable);
            // Counts photos already chosen elsewhere. They use up part of maxSelectable, so only
            // maxSelectable minus this count can be picked here.
            preselectedCount = getIntent().getIntExtra(EXTRA_HAS_CHOOSE_NUM, 0);
            sendButtonText = getIntent().getStringExtra(EXTRA_SEND_TEXT);
        } else {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
            // Plain viewing only needs the photo list that createBaseIntent stored.
            pluginInfo = (JsonUtil.fromJson(sharedPreferences.getString(EXTRA_PHOTOS_PLUGIN_INFO, null), PhotosPluginInfo.class));

        }
    }

    @Override
    public void onBackPressed() {
        // Whenever preview mode supplied a list, back returns it with RESULT_CHANGED, even if
        // nothing was toggled, so the caller can sync its selection.
        if (selectedUrls != null) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(ChoosePhotoActivity.EXTRA_BACK_IMG, selectedUrls);
            setResult(ChoosePhotoActivity.RESULT_CHANGED, intent);
        }
        super.onBackPressed();
        // Runs after super.onBackPressed, which has already started finishing the activity.
        ActivityAnimUtils.applyExitTransition(PhotosBrowserPluginActivity.this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit_btn) {
            String[] selectUrls;

            // A non-empty selection is returned as a whole. Otherwise the photo on screen is sent
            // alone as a one-element array.
            if (selectedUrls != null && selectedUrls.size() > 0) {
                selectUrls = new String[selectedUrls.size()];
                selectedUrls.toArray(selectUrls);
            } else {
                selectUrls = new String[1];
                selectUrls[0] = pluginInfo.getPhotos().get(currentIndex).getUrl();
            }
            Intent intent = new Intent();
            intent.putExtra("param_data", selectUrls);
            this.setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.back) {
            // Goes through onBackPressed so the back icon returns the same RESULT_CHANGED data as
            // the system back key.
            onBackPressed();
        } else if (id == R.id.isCheck) {
            toggleSelection(currentIndex);
        }
    }

    /**
     * Toggles the current page's URL in selectedUrls, matching by string equality. A click has
     * already flipped the CheckBox, so every branch sets its state explicitly to match the list.
     */
    private void toggleSelection(int currentIndex) {
        if (selectedUrls != null) {
            final String key = pluginInfo.getPhotos().get(currentIndex).getUrl();

            if (selectedUrls.contains(key)) {
                selectCheckBox.setChecked(false);
                selectedUrls.remove(key);
            } else {
                // Limit check, for example maxSelectable 9, preselectedCount 3 and 6 already
                // selected gives 9 < 9, which is false. The box is unchecked and the toast shows
                // the 6 photos allowed here.
                if (selectedUrls.size() + preselectedCount < maxSelectable) {
                    selectCheckBox.setChecked(true);
                    selectedUrls.add(key);
                } else {
                    selectCheckBox.setChecked(false);
                    ToastUtil.show(getString(R.string.common_select_up_image, String.valueOf(maxSelectable - preselectedCount)));
                }
            }
            updateSendButton();
        }
    }

    /**
     * Syncs the checkbox to the page just shown, by checking whether that page's URL is in the
     * list.
     */
    private void updateCheckBox(int currentIndex) {
        if (selectedUrls != null) {
            final String key = pluginInfo.getPhotos().get(currentIndex).getUrl();
            if (selectedUrls.contains(key)) {
                selectCheckBox.setChecked(true);
            } else {
                selectCheckBox.setChecked(false);
            }
            updateSendButton();
        }
    }

    /**
     * 更新发送按钮的文字
     */
    private void updateSendButton() {
        // Needs a non-null selectedUrls, which every caller checks first. With a limit of 9,
        // preselectedCount 3 and 2 selected, the label reads as the base text followed by "(2/6)".
        String text = TextUtils.isEmpty(sendButtonText) ? getString(R.string.common_send) : sendButtonText;
        if (selectedUrls.size() > 0) {
            submitButton.setEnabled(true);
            submitButton.setText(text + "(" + selectedUrls.size() + "/" + (maxSelectable - preselectedCount) + ")");
        } else {
            submitButton.setText(text);
        }
    }

    /**
     * Reads the outer activity's pluginInfo on every call, so the page count and content follow
     * whatever loadPluginInfoFromIntent stored.
     */
    class PhotosPagerAdapter extends PagerAdapter {

        private Context context;

        public PhotosPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {

            // A missing plugin info or photo list means zero pages, which also keeps onCreate from
            // setting the counter or description.
            if (pluginInfo == null) {
                return 0;
            }

            if (pluginInfo.getPhotos() == null) {
                return 0;
            }

            return pluginInfo.getPhotos().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's root view is itself the key object returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container by hand at the end. destroyItem
            // removes it again.
            final View view = LayoutInflater.from(context).inflate(R.layout.photos_browser_item, null);

            final PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);
            final ProgressBar bar = (ProgressBar) view.findViewById(R.id.loading);

            // tap: toggle the preview bars, or close the viewer
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // In preview, a tap shows or hides the top and bottom bars, each switched from
                    // its own current visibility. Outside preview, a tap closes the viewer.
                    if (PhotosBrowserPluginActivity.this.isPreview) {
                        if (previewLayout.getVisibility() == View.VISIBLE) {
                            previewLayout.setVisibility(View.INVISIBLE);
                        } else {
                            previewLayout.setVisibility(View.VISIBLE);
                        }
                        if (previewBottomLayout.getVisibility() == View.VISIBLE) {
                            previewBottomLayout.setVisibility(View.INVISIBLE);
                        } else {
                            previewBottomLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ((Activity) context).finish();
                        ActivityAnimUtils.applyExitTransition((Activity) context);
                    }
                }
            });
            photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // ask to save the image
                    if (!isPreview) {
                        showSaveDialog(photoView);
                    }
                    // Returning false leaves the long press unconsumed, so other handling can
                    // still run.
                    return false;  // allow normal processing to occur
                }
            });
            final String url = pluginInfo.getPhotos().get(position).getUrl();
            // Finds the JPEG base64 data-URI marker anywhere in the string. The offset of 22 is
            // that marker's length, so only the payload after it is decoded. Data URIs with
            // another image type do not match and fall through to the later branches.
            int index = url.indexOf("data:image/jpg;base64,");
            if (index != -1) {
                byte[] bytes = Base64.decode(url.substring(index + 22, url.length()).getBytes(), Base64.DEFAULT);
                Glide.with(context).load(bytes).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The spinner is hidden on both success and failure. Returning false lets
                        // Glide go on to set the image or its error handling.
                        bar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                     boolean isFirstResource) {
                        bar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(photoView);
            } else if (url.startsWith("http")) {
                // http and https URLs are fetched with the app's User-Agent header. The cookie
                // header is added only when CookieUtils returns a non-empty value.
                final LazyHeaders.Builder header = new LazyHeaders.Builder()
                    .addHeader("User-Agent", App.getInstance().getUserAgent());
                String cookie = CookieUtils.getCookie();
                if (!TextUtils.isEmpty(cookie)) {
                    header.addHeader("cookie", cookie);
                }

                final GlideUrl glideUrl = new GlideUrl(url, header.build());
                Glide.with(context).load(glideUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            bar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            bar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(photoView);
            } else {
                // Any other string, such as a local path, is handed to Glide unchanged.
                Glide.with(context).load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            bar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            bar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(photoView);
            }
            // The view must be attached to the container here, because the pager only keeps the
            // returned object.
            container.addView(view);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the photo's description, which may be null when none was given. TextView
            // shows null as empty text.
            final List<PhotosPluginInfo.PhotosEntity> photoEntities = pluginInfo.getPhotos();
            if (photoEntities == null) {
                return "";
            }
            return photoEntities.get(position).getDescription();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }

}
