/*
 * Runs a photo picker screen. Intent extras set the pick limit, the camera entry and the
 * send-button text. An AllPhotoFragment grid shows the photos of the chosen folder, and a
 * FolderPhotoFragment list can take its place to pick another folder. Selection updates arrive
 * through onSelectionChanged, which keeps imgList and the send button in step. A photo tap opens a
 * preview for a result, and the camera entry starts a capture once CAMERA is granted; the shot is
 * then media-scanned and added to the selection. The send button returns the chosen paths with
 * RESULT_SELECTED.
 */
package com.draravan.m.feature.imageviewer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.draravan.m.lib.R;
import com.draravan.m.model.PhotosPluginInfo;
import com.draravan.mobile.util.AppEnvUtils;
import com.draravan.mobile.util.ListUtil;
import com.draravan.m.view.PhotoPicker.PhotoLoader;
import com.calneno.common.tool.permission.PermissionRequest;
import com.app.common.util.ActivityAnimUtils;
import com.app.common.util.AppContextHolder;
import com.app.common.util.StorageUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChoosePhotoActivity
  extends AppCompatActivity
  implements FolderPhotoAdapter.FolderSelectListener, AllPhotoAdapter.OnPhotoActionListener, View.OnClickListener
{
  private static final String EXTRA_CHOOSE_NUM = "hasChooseImgNum";
  private static final String EXTRA_MAXIMUM = "param_maximum";
  private static final String EXTRA_SEND_NULLABLE = "send_nullable";
  private static final String EXTRA_SEND_TEXT = "send_text";
  private static final String EXTRA_SEND_TEXT2 = "send_text2";
  public static final String EXTRA_BACK_IMG = "backImg";
  public static final String EXTRA_NEED_CAMERA = "need_camera";
  /**
   * RESULT_CHANGED is the code the preview is expected to return when its selection changed;
   * RESULT_SELECTED is what this activity returns to its caller.
   */
  public static final int REQUEST_BROWSE = 1221;
  public static final int REQUEST_CAMERA = 1223;
  public static final int RESULT_CHANGED = 1222;
  public static final int RESULT_SELECTED = 21112;
  TextView cancel;
  /**
   * Folder id set in onFolderSelected; it starts empty and is passed to every AllPhotoFragment
   * built here.
   */
  private String bucketId = "";
  private File mCameraFile;
  private boolean mNeedCamera;
  /**
   * Total pick limit, 9 unless EXTRA_MAXIMUM overrides it. hasChooseNum counts picks made before
   * this screen, so the room left is maximum - hasChooseNum; for example 9 - 2 = 7.
   */
  private int maximum = 9;
  FrameLayout photoContent;
  private boolean sendNullable;
  private String sendText;
  private String sendText2;
  TextView submitBtn;
  TextView title;
  RelativeLayout topBar;
  TextView type;
  /**
   * Current selection of paths. It is replaced by the list from onSelectionChanged or from the
   * preview result, and a camera shot is appended to it.
   */
  private List<String> imgList = new ArrayList<>();
  private int hasChooseNum;
  /**
   * True only when EXTRA_SEND_TEXT is present. sendText then labels the empty-state button, and
   * sendText2 labels the counted button and the preview's send action.
   */
  private boolean isCustomSendText;
  
  public ChoosePhotoActivity() {}
  
  public static Intent createIntent(Context context) {
	return new Intent(context, ChoosePhotoActivity.class);
  }
  
  public static Intent createIntentWithCamera(Context context, boolean needCamera)
  {
	Intent intent = createIntent(context);
	intent.putExtra(EXTRA_NEED_CAMERA, needCamera);
	return intent;
  }
  
  /**
   * A choNum of zero or less leaves the extra out, so hasChooseNum stays 0.
   */
  public static Intent createIntentWithChooseNum(Context context, int choNum)
  {
	Intent intent = createIntent(context);
	if (choNum > 0) {
	  intent.putExtra(EXTRA_CHOOSE_NUM, choNum);
	}
	return intent;
  }
  
  public static Intent createIntentWithChooseNumAndCamera(Context context, int choNum, boolean needCamera) {
	Intent intent = createIntentWithChooseNum(context, choNum);
	intent.putExtra(EXTRA_NEED_CAMERA, needCamera);
	return intent;
  }
  
  /**
   * A maximum of zero or less leaves the extra out, so the default of 9 applies.
   */
  public static Intent createIntentWithMaximum(Context context, int maximum, int choNum, boolean needCamera) {
	Intent intent = createIntentWithChooseNumAndCamera(context, choNum, needCamera);
	if (maximum > 0) {
	  intent.putExtra(EXTRA_MAXIMUM, maximum);
	}
	return intent;
  }
  
  public static Intent createIntentWithSendNullable(Context context, boolean needCamera, boolean sendNullable) {
	Intent intent = createIntentWithCamera(context, needCamera);
	intent.putExtra(EXTRA_SEND_NULLABLE, sendNullable);
	return intent;
  }
  
  /**
   * Null or empty texts are not put. A sendText2 without sendText is read but never shown, because
   * both custom labels depend on isCustomSendText.
   */
  public static Intent createIntentWithSendText(Context context, int maximum, int choNum, boolean needCamera, boolean sendNullable, String sendText, String sendText2) {
	Intent intent = createIntentWithMaximum(context, maximum, choNum, needCamera);
	intent.putExtra(EXTRA_SEND_NULLABLE, sendNullable);
	if (!TextUtils.isEmpty(sendText))
	  intent.putExtra(EXTRA_SEND_TEXT, sendText);
	if (!TextUtils.isEmpty(sendText2))
	  intent.putExtra(EXTRA_SEND_TEXT2, sendText2);
	return intent;
  }
  
  /**
   * The quoted IMG in the pattern is a literal, so the name is IMG_ followed by the date and time
   * to the second, then .jpg.
   */
  private String createCameraFileName() {
	Date date = new Date(System.currentTimeMillis());
	SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.CHINA);
	return dateFormat.format(date) + ".jpg";
  }
  
  // Accessors used by the anonymous scan and UI callbacks
  static String getBucketId(ChoosePhotoActivity activity) {
	return activity.bucketId;
  }
  
  static int getHasChooseNum(ChoosePhotoActivity activity) {
	return activity.hasChooseNum;
  }
  
  static List<String> getImgList(ChoosePhotoActivity activity) {
	return activity.imgList;
  }
  
  static File getCameraFile(ChoosePhotoActivity activity) {
	return activity.mCameraFile;
  }
  
  static int getMaximum(ChoosePhotoActivity activity) {
	return activity.maximum;
  }
  
  /**
   * Each field changes only when its extra is present, so a missing extra keeps the field's
   * default. This must run before the view setup in onCreate, which reads sendNullable and
   * isCustomSendText.
   */
  private void readIntentExtras() {
	Intent intent = getIntent();
	if (intent.hasExtra(EXTRA_MAXIMUM))
	{
	  this.maximum = intent.getIntExtra(EXTRA_MAXIMUM, this.maximum);
	}
	
	if (intent.hasExtra(EXTRA_CHOOSE_NUM))
	{
	  this.hasChooseNum = intent.getIntExtra(EXTRA_CHOOSE_NUM, 0);
	}
	
	if (intent.hasExtra(EXTRA_NEED_CAMERA))
	{
	  this.mNeedCamera = intent.getBooleanExtra(EXTRA_NEED_CAMERA, false);
	}
	
	if (intent.hasExtra(EXTRA_SEND_NULLABLE))
	{
	  this.sendNullable = intent.getBooleanExtra(EXTRA_SEND_NULLABLE, false);
	}
	
	if (intent.hasExtra(EXTRA_SEND_TEXT))
	{
	  this.sendText = intent.getStringExtra(EXTRA_SEND_TEXT);
	  this.isCustomSendText = true;
	}
	
	if (intent.hasExtra(EXTRA_SEND_TEXT2))
	{
	  this.sendText2 = intent.getStringExtra(EXTRA_SEND_TEXT2);
	}
  }
  
  /**
   * Called by FolderPhotoAdapter when a folder row is tapped. It swaps the folder list back to a
   * grid for that folder and passes the current imgList, so picks survive the folder switch.
   */
  @Override
  public void onFolderSelected(String bucketId, String bucketName) {
	this.bucketId = bucketId;
	
	// A name that fails ListUtil.isNotEmpty falls back to the generic system album title.
	if ((ListUtil.isNotEmpty(bucketName)) && (ListUtil.isNotNull(this.title)))
	{

	  this.title.setText(bucketName);
	}
	else
	{
	  this.title.setText(R.string.common_sys_album);
	}
	
	// newInstanceWithOffset takes no camera flag, unlike the newInstanceFull calls elsewhere, so
	// mNeedCamera is not passed here.
	getSupportFragmentManager().beginTransaction()
	  .replace(R.id.photo_content, AllPhotoFragment.newInstanceWithOffset(this, bucketId, this.imgList, this.maximum, this.hasChooseNum)).commit();
	// Shows the folder toggle and send button again after onClick hid them for the folder list.
	this.type.setVisibility(View.VISIBLE);
	// Any pick enables the button; with no picks it is enabled only when sendNullable allows an
	// empty send.
	if (this.imgList.size() > 0)
	  this.submitBtn.setEnabled(true);
	else {
	  this.submitBtn.setEnabled(this.sendNullable);
	}
	this.submitBtn.setVisibility(View.VISIBLE);
  }
  
  @Override
  public void onPhotoClick(List<PhotoLoader.PhotoItem> data, int position)
  {
	// Item type 1 is the camera entry (set by AllPhotoFragment), 0 a photo
	if (data.get(position).itemType == 1)
    {
      // The capture is set up only after CAMERA is granted. The output file is exposed through the
      // FileProvider authority made of the package name plus .fileprovider and passed as the
      // output extra, with write permission granted to the camera app.
      PermissionRequest.with(this).requestPermissionsVarargs("android.permission.CAMERA").setGrantedCallback(grantedPermissions -> {
          File cameraFileDir = new File(StorageUtils.getRootPath() + StorageUtils.PHOTO_DIR);
          if (!cameraFileDir.exists()) {
        	  cameraFileDir.mkdir();
          }
          // The file is remembered so that onActivityResult can scan it and add it when
          // REQUEST_CAMERA returns.
          mCameraFile = new File(cameraFileDir, createCameraFileName());
          Uri imgUri = FileProvider.getUriForFile(ChoosePhotoActivity.this, getPackageName() + ".fileprovider", mCameraFile);
          Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
          cameraIntent.putExtra("output", imgUri);
          cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          startActivityForResult(cameraIntent, REQUEST_CAMERA);
          ActivityAnimUtils.applyEnterAnim(ChoosePhotoActivity.this);
      }).start();
    }
    else {
        // Preview data holds only photo items and skips camera entries, so its index can differ
        // from position. For example, with a camera entry at 0 and a tap at position 3, showIndex
        // becomes 2.
        PhotosPluginInfo plugin = new PhotosPluginInfo();
        plugin.setTitle("");
        List<PhotosPluginInfo.PhotosEntity> photos = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            PhotoLoader.PhotoItem item = data.get(i);
            if (item.itemType == 0) {
                PhotosPluginInfo.PhotosEntity entity = new PhotosPluginInfo.PhotosEntity();
                entity.setUrl(item.path);
                entity.setDescription("");
                photos.add(entity);
                if (position == i)
                  plugin.setShowIndex(photos.size() - 1);
            }
        }
        plugin.setPhotos(photos);

        // The preview gets the current selection and limits so it can change them; its result
        // returns under REQUEST_BROWSE.
        Intent intent = PhotosBrowserPluginActivity.createPreviewIntent(this, plugin, (ArrayList)this.imgList, true, this.maximum, this.hasChooseNum);
        // Only with custom texts does the preview receive sendText2 as its send label.
        if (this.isCustomSendText) {
            intent.putExtra(PhotosBrowserPluginActivity.EXTRA_SEND_TEXT, this.sendText2);
        }
        startActivityForResult(intent, REQUEST_BROWSE);
        ActivityAnimUtils.applyEnterAnim(this);
    }
    
  }
  
  /**
   * Stores the list and relabels the button. With picks, the label is the send text followed by
   * the count over the room left: 3 picks with maximum 9 and hasChooseNum 2 give (3/7).
   */
  @Override
  public void onSelectionChanged(List<String> imgList)
  {
	this.imgList = imgList;
	// A null list counts as zero picks.
	int num = imgList == null ? 0 : imgList.size();
	if (num == 0) {
	  this.submitBtn.setEnabled(this.sendNullable);
	  if (this.isCustomSendText) {
		this.submitBtn.setText(this.sendText);
	  } else {
		this.submitBtn.setText(R.string.common_send);
	  }
	}
	else {
	  this.submitBtn.setEnabled(true);
	  String sendText = this.isCustomSendText ? this.sendText2 : getString(R.string.common_send);
	  sendText = sendText + '(' + num + '/' + (this.maximum - this.hasChooseNum) + ')';
	  this.submitBtn.setText(sendText);
	}
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
	super.onActivityResult(requestCode, resultCode, data);
	if (requestCode == REQUEST_BROWSE) {
	  // The preview's data is passed on as RESULT_SELECTED and the picker closes.
	  if (resultCode == RESULT_OK) {
		setResult(RESULT_SELECTED, data);
		finish();
	  }
	  else if ((resultCode == RESULT_CHANGED) && 
		  (data != null)) {
		// RESULT_CHANGED carries the edited selection under EXTRA_BACK_IMG. The grid is rebuilt
		// with it so its marks match, and commitAllowingStateLoss avoids the IllegalStateException
		// that a plain commit throws once state is saved.
		this.imgList = data.getStringArrayListExtra(EXTRA_BACK_IMG);
		getSupportFragmentManager().beginTransaction()
		  .replace(
		  R.id.photo_content, 
		  AllPhotoFragment.newInstanceFull(this, this.bucketId, this.imgList, this.maximum, this.hasChooseNum, this.mNeedCamera))
		  .commitAllowingStateLoss();
		onSelectionChanged(this.imgList);
	  }
	}
	else
	{
	  // Only a successful capture whose file exists is handled; a cancelled shot leaves the
	  // selection unchanged.
	  if ((requestCode == REQUEST_CAMERA) && 
		  (resultCode == RESULT_OK) && 
		  (this.mCameraFile != null) && (this.mCameraFile.exists())) {
		// In the scan callback the shot is added only while picks plus earlier picks stay under
		// maximum. For example, 6 + 2 < 9 adds it, but 7 + 2 does not. UI updates are posted with
		// runOnUiThread.
		MediaScannerConnection.scanFile(AppContextHolder.getContext(), 
		  new String[] { this.mCameraFile.getAbsolutePath() }, 
		  null, 
		  
		  new MediaScannerConnection.OnScanCompletedListener()
		{
		  @Override
		  public void onScanCompleted(String targetFile, Uri uri) {
			AppEnvUtils.onMediaScanned(targetFile);
			if (ChoosePhotoActivity.getImgList(ChoosePhotoActivity.this).size() + ChoosePhotoActivity.getHasChooseNum(ChoosePhotoActivity.this) < ChoosePhotoActivity.getMaximum(ChoosePhotoActivity.this))
			{
			  ChoosePhotoActivity.getImgList(ChoosePhotoActivity.this).add(ChoosePhotoActivity.getCameraFile(ChoosePhotoActivity.this).getAbsolutePath());
			  runOnUiThread(new Runnable()
			  {
				@Override
				public void run()
				{
				  onSelectionChanged(ChoosePhotoActivity.getImgList(ChoosePhotoActivity.this));
				  // Passes true for the camera entry rather than mNeedCamera, since the shot could
				  // only have come from that entry.
				  getSupportFragmentManager().beginTransaction()
					.replace(
					R.id.photo_content, 
					AllPhotoFragment.newInstanceFull(ChoosePhotoActivity.this, ChoosePhotoActivity.getBucketId(ChoosePhotoActivity.this), ChoosePhotoActivity.getImgList(ChoosePhotoActivity.this), ChoosePhotoActivity.getMaximum(ChoosePhotoActivity.this), ChoosePhotoActivity.getHasChooseNum(ChoosePhotoActivity.this), true)).commit();
				}
			  });
			}
		  }
		});
	  }
	}
  }
  
  @Override
  public void onClick(View v)
  {
	int id = v.getId();
	if (id == R.id.cancel) {
	  finish();
	}
	else if (id == R.id.type) {
	  // The folder list replaces the grid. INVISIBLE keeps the toggle's space and GONE hides the
	  // send button until a folder is picked.
	  this.type.setVisibility(View.INVISIBLE);
	  this.submitBtn.setVisibility(View.GONE);
	  this.title.setText(R.string.common_album);
	  getSupportFragmentManager().beginTransaction().replace(R.id.photo_content, FolderPhotoFragment.newInstance(this)).commit();
	}
	else if (id == R.id.submit_btn) {
	  // data stays null when nothing is picked and sendNullable is false, so the tap does nothing.
	  // With picks, the paths go under param_data as a String array.
	  Intent data = null;
	  if ((this.imgList != null) && (!this.imgList.isEmpty())) {
		String[] files = this.imgList.toArray(new String[this.imgList.size()]);
		data = new Intent().putExtra("param_data", files);
	  } else if (this.sendNullable) {
		data = new Intent();
	  }
	  if (data != null) {
		setResult(RESULT_SELECTED, data);
		finish();
	  }
	}
  }
  
  @Override
  protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Extras are read first because the button setup below depends on sendNullable and
	// isCustomSendText.
	readIntentExtras();
	setContentView(R.layout.activity_choose_photo);
	if (StatusBarUtils.setLightMode(this, true)) {
	  StatusBarUtils.setColor(this, Color.WHITE, 0);
	} else {
	  StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.white), 70);
	}
	
	this.type = ((TextView)findViewById(R.id.type));
	this.type.setOnClickListener(this);
	this.title = ((TextView)findViewById(R.id.title));
	this.cancel = ((TextView)findViewById(R.id.cancel));
	this.cancel.setOnClickListener(this);
	this.topBar = ((RelativeLayout)findViewById(R.id.top_bar));
	this.photoContent = ((FrameLayout)findViewById(R.id.photo_content));
	this.submitBtn = ((TextView)findViewById(R.id.submit_btn));
	this.submitBtn.setOnClickListener(this);
	this.submitBtn.setEnabled(this.sendNullable);
	// A custom text also restyles the button: full width, blue background and white text.
	if (this.isCustomSendText) {
	  this.submitBtn.setText(this.sendText);
	  ViewGroup.LayoutParams params = this.submitBtn.getLayoutParams();
	  params.width = ViewGroup.LayoutParams.MATCH_PARENT;
	  this.submitBtn.setBackgroundResource(R.drawable.selector_bg_main_blue_0dp);
	  this.submitBtn.setTextColor(Color.WHITE);
	}
	
	// The first grid uses the starting bucketId, the still-empty selection and the camera flag
	// from the extras.
	this.getSupportFragmentManager().beginTransaction()
			.replace(R.id.photo_content, AllPhotoFragment.newInstanceFull(ChoosePhotoActivity.this, bucketId, imgList, maximum, hasChooseNum, mNeedCamera))
			.commit();
  }
  
  @Override
  protected void onDestroy() {
	super.onDestroy();
  }
}
