/*
 * An abstract screen that lists permissions with their granted or denied state and sends the user
 * to system settings to change them. Its data is a PermissionSettingsInfo taken from the launching
 * intent, or one built by createDefaultInfo. onCreate adds two fixed rows. A RecyclerView adapter
 * then draws each row using either the normal layout or the clipboard layout, depending on the
 * row's type. After a row sends the user to settings, the next resume rebinds the list so the
 * states are read again.
 */
package com.calneno.common.tool.permission.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.common.R;
import com.calneno.common.tool.permission.PermissionRequest;
import com.calneno.common.ui.AppActivity;
import com.app.common.util.AppUtils;
import com.app.common.util.ClipboardUtils;
import com.calneno.common.view.CommonSlideButton;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;

/**
 * 应用：权限设置页面
 */
public abstract class PermissionSettingsActivity extends AppActivity implements BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Comes from the launching intent or createDefaultInfo. onCreate copies it and appends two fixed
     * rows to the copy's permissionItems.
     */
    private PermissionSettingsInfo info;
    private RecyclerView recyclerView;

    /**
     * Set when a row opens settings or the clipboard switch moves. onPageResume reads it to decide
     * whether to rebind the list.
     */
    private boolean settingsChanged;


    /**
     * The info is sent under its class's simple name, which is the same key onCreate reads. With
     * null, no extra is added and the screen builds the default info.
     */
    public static void startSettings(Context context, Class<? extends PermissionSettingsActivity> cls, PermissionSettingsInfo info) {
        Intent intent = new Intent(context, cls);
        if (info != null) {
            intent.putExtra(PermissionSettingsInfo.class.getSimpleName(), info);
        }
        context.startActivity(intent);
    }

    /**
     * Gives six rows: notifications, phone, coarse location, one storage permission, camera and
     * microphone. On API 33 and above the storage row uses READ_MEDIA_IMAGES; below that it uses
     * READ_EXTERNAL_STORAGE.
     */
    public static PermissionSettingsInfo createDefaultInfo(@NonNull Context context, @Nullable String privacyUrl) {
        return createInfo(context, new String[]{
          "android.permission.POST_NOTIFICATIONS",
          "android.permission.READ_PHONE_STATE",
          "android.permission.ACCESS_COARSE_LOCATION",
          Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE",
          "android.permission.CAMERA",
          "android.permission.RECORD_AUDIO",
        }, privacyUrl);
    }

    /**
     * Builds one row for each recognised permission, in the order of the input array. Permissions
     * not in the switch are skipped, and a permission given twice gives two rows.
     */
    @NonNull
    public static PermissionSettingsInfo createInfo(@NonNull Context context, @NonNull String[] permissions, @Nullable String privacyUrl) {
        ArrayList<PermissionSettingsInfo.PermissionItem> itemList = new ArrayList<>();
        for (String permission : permissions) {
            // Every case gives the row the same privacyUrl, so when privacyUrl is non-empty each
            // row shows a link line in SettingsItemHolder.
            switch (permission) {
                case "android.permission.POST_NOTIFICATIONS":
                    PermissionSettingsInfo.PermissionItem item1 = new PermissionSettingsInfo.PermissionItem();
                    item1.name = context.getString(R.string.common_permission_allow_notifications);
                    item1.permission = permission;
                    item1.url = privacyUrl;
                    itemList.add(item1);
                    break;
                case "android.permission.READ_EXTERNAL_STORAGE":
                case "android.permission.READ_MEDIA_IMAGES":
                    PermissionSettingsInfo.PermissionItem item2 = new PermissionSettingsInfo.PermissionItem();
                    // The name is a category label with the shared permission_suffix appended.
                    // Notifications, above, uses one string with no suffix.
                    item2.name = context.getString(R.string.common_permission_storage) + context.getString(R.string.permission_suffix);
                    item2.permission = permission;
                    item2.url = privacyUrl;
                    itemList.add(item2);
                    break;
                case "android.permission.ACCESS_COARSE_LOCATION":
                    PermissionSettingsInfo.PermissionItem item3 = new PermissionSettingsInfo.PermissionItem();
                    item3.name = context.getString(R.string.common_permission_location) + context.getString(R.string.permission_suffix);
                    item3.permission = permission;
                    item3.url = privacyUrl;
                    itemList.add(item3);
                    break;
                case "android.permission.READ_PHONE_STATE":
                    PermissionSettingsInfo.PermissionItem item4 = new PermissionSettingsInfo.PermissionItem();
                    item4.name = context.getString(R.string.common_permission_phone) + context.getString(R.string.permission_suffix);
                    item4.permission = permission;
                    item4.url = privacyUrl;
                    itemList.add(item4);
                    break;
                case "android.permission.CAMERA":
                    PermissionSettingsInfo.PermissionItem item5 = new PermissionSettingsInfo.PermissionItem();
                    item5.name = context.getString(R.string.common_permission_camera) + context.getString(R.string.permission_suffix);
                    item5.permission = permission;
                    item5.url = privacyUrl;
                    itemList.add(item5);
                    break;
                case "android.permission.RECORD_AUDIO":
                    PermissionSettingsInfo.PermissionItem item6 = new PermissionSettingsInfo.PermissionItem();
                    item6.name = context.getString(R.string.common_permission_microphone) + context.getString(R.string.permission_suffix);
                    item6.permission = permission;
                    item6.url = privacyUrl;
                    itemList.add(item6);
                    break;
            }
        }

        PermissionSettingsInfo info = new PermissionSettingsInfo();
        info.title = context.getString(R.string.permission_toolbar_title);
        // The tips text is formatted with the app name from AppUtils.
        info.tips = context.getString(R.string.permission_tips, AppUtils.getAppName());
        info.privacyUrl = privacyUrl;
        // onCreate appends its rows to a copy of this list.
        info.permissionItems = itemList;
        return info;
    }

    /**
     * Type 1 rows, which is the clipboard switch, open nothing. All other rows open this app's
     * details page in system settings.
     */
    protected void openAppSettings(View view, PermissionSettingsInfo.PermissionItem item) {
        if (item != null && item.type == 1) {
            return;
        }
        // If starting the details page throws, the general settings screen is opened instead. Any
        // error from that second start is not caught.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", view.getContext().getPackageName(), null));
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            Intent intent2 = new Intent("android.settings.SETTINGS");
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent2);
        }
    }

    /**
     * Hook for taps on a row's link text (content2Tv). It does nothing here, so a subclass has to
     * override it for the link to react.
     */
    protected void onItemExtraClick(View view, PermissionSettingsInfo.PermissionItem item) {
    }


    /**
     * objects[0] is the row item that the view holders pass with each click.
     */
    @Override
    public final void onItemClick(View view, int position, Object... objects) {
        // The settings flag is set for both views, so moving the clipboard switch also makes the
        // next resume refresh the list.
        if (view.getId() == R.id.arrowTv || view.getId() == R.id.slideButton) {
            openAppSettings(view, (PermissionSettingsInfo.PermissionItem) objects[0]);
            settingsChanged = true;
        } else if (view.getId() == R.id.content2Tv) {
            onItemExtraClick(view, (PermissionSettingsInfo.PermissionItem) objects[0]);
        }
    }

    /**
     * Reads info, so info must be set before this runs; onCreate sets it before calling
     * setContentView.
     */
    @Override
    protected void onAfterSetContentView() {
        super.onAfterSetContentView();

        TextView tipsTv = findViewById(R.id.tipsTv);
        tipsTv.setText(info.tips);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        BaseRecyclerAdapter<PermissionSettingsInfo.PermissionItem> adapter = new SettingsAdapter(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setData(info.permissionItems);
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Steps run in a fixed order: load or build info, copy it and add the extra rows, then set the
     * content view that shows them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String intentTag = PermissionSettingsInfo.class.getSimpleName();
        // If the extra is missing or holds null, info stays null and the default info with no
        // privacy URL is used.
        if (intent != null && intent.hasExtra(intentTag)) {
            info = (PermissionSettingsInfo) intent.getSerializableExtra(intentTag);
        }
        // When info has a null permissionItems list, the two extra rows are not added.
        if (info == null) {
            info = createDefaultInfo(this, null);
        }

        // Appends a type 0 "other system settings" row with an empty permission, then a type 1 row
        // that the adapter draws with the clipboard layout. Both go after the caller's rows, on a
        // copy: a screen recreated with the same intent reads the same info object again.
        if (info.permissionItems != null) {
            PermissionSettingsInfo copy = new PermissionSettingsInfo();
            copy.title = info.title;
            copy.tips = info.tips;
            copy.privacyUrl = info.privacyUrl;
            copy.permissionItems = new ArrayList<>(info.permissionItems);
            info = copy;
            PermissionSettingsInfo.PermissionItem permissionItem = new PermissionSettingsInfo.PermissionItem();
            permissionItem.type = 0;
            permissionItem.name = "其他系统权限设置";
            permissionItem.desc = "悬浮窗、应用列表权限等系统设置管理";
            permissionItem.permission = "";
            info.permissionItems.add(permissionItem);

            PermissionSettingsInfo.PermissionItem clipboardPermission = new PermissionSettingsInfo.PermissionItem();
            clipboardPermission.type = 1;
            info.permissionItems.add(clipboardPermission);
        }

        setContentView(R.layout.activity_permission_settings);
    }

    @Override
    protected boolean onCreateCommonAppBar() {
        return true;
    }

    /**
     * The first resume is skipped because the list was just bound. On a later resume after a
     * settings tap, every row is rebound and bindData reads each grant state again.
     */
    @Override
    protected void onPageResume(boolean first) {
        super.onPageResume(first);
        if (!first && settingsChanged) {
            settingsChanged = false;
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Uses info.title, which onCreate has set by this point.
     */
    @Override
    protected void onToolbarCreated(Toolbar toolbar) {
        super.onToolbarCreated(toolbar);
        commonAppBar.getTitleBar().setTitle(info.title);
    }


    /**
     * Picks the layout from the item's type. Type 1 uses the clipboard holder; any other value, or
     * a null item, uses the normal settings holder.
     */
    private static class SettingsAdapter extends BaseRecyclerAdapter<PermissionSettingsInfo.PermissionItem> {
        SettingsAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            PermissionSettingsInfo.PermissionItem item = getItem(position);
            return item != null ? item.type : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new ClipboardHolder(R.layout.item_permission_clipboard, parent, listener);
            }
            return new SettingsItemHolder(R.layout.item_permission_settings, parent, listener);
        }

        /**
         * Draws a normal permission row: a title, up to two description lines, and a status label
         * that also acts as the button to open settings.
         */
        private static class SettingsItemHolder extends BaseRecyclerHolder<PermissionSettingsInfo.PermissionItem> {
            private TextView titleView;
            private TextView desc1View;   // 详细描述
            private TextView desc2View;   // 包含链接的描述
            private TextView arrowView;

            /**
             * Updated on every bind, so the listeners, which are set once per holder, always send
             * the row now shown.
             */
            private PermissionSettingsInfo.PermissionItem item;

            SettingsItemHolder(int layoutId, @NonNull ViewGroup parent, OnItemClickListener itemClickListener) {
                super(layoutId, parent, itemClickListener);
            }

            @Override
            public void findViews() {
                titleView = findViewById(R.id.titleTv);
                desc1View = findViewById(R.id.content1Tv);
                desc2View = findViewById(R.id.content2Tv);
                arrowView = findViewById(R.id.arrowTv);
            }

            /**
             * Both listeners give the position and the current item. onItemClick tells the arrow
             * and the link apart by view id.
             */
            @Override
            protected void bindListeners(@Nullable OnItemClickListener itemClickListener) {
                arrowView.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, getLayoutPosition(), item);
                    }
                });
                desc2View.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, getLayoutPosition(), item);
                    }
                });
            }

            @Override
            public void bindData(Context context, int position, PermissionSettingsInfo.PermissionItem item) {
                this.item = item;

                titleView.setText(item.name);
                // The three cases, traced: with no url the link is hidden and desc1 shows desc
                // only if desc is set. With a url but no urlText, the link shows
                // permission_details formatted with the name, and desc1 shows desc or, if desc is
                // empty, permission_view_details. With both url and urlText, the link shows
                // urlText and desc1 appears only when desc is set.
                if (TextUtils.isEmpty(item.url)) {
                    desc2View.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(item.desc)) {
                        desc1View.setVisibility(View.GONE);
                    } else {
                        desc1View.setVisibility(View.VISIBLE);
                        desc1View.setText(item.desc);
                    }
                } else {
                    desc2View.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(item.urlText)) {
                        desc2View.setText(context.getString(R.string.permission_details, item.name));
                        desc1View.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(item.desc)) {
                            desc1View.setText(R.string.permission_view_details);
                        } else {
                            desc1View.setText(item.desc);
                        }
                    } else {
                        desc2View.setText(item.urlText);
                        if (TextUtils.isEmpty(item.desc)) {
                            desc1View.setVisibility(View.GONE);
                        } else {
                            desc1View.setVisibility(View.VISIBLE);
                            desc1View.setText(item.desc);
                        }
                    }
                }

                // The state is read again on each bind, and that is how a resume after a trip to
                // settings shows the change.
                boolean granted;
                // Notifications are checked with AppUtils.areNotificationsEnabled. Every other
                // row, including the added row whose permission is empty, is checked with
                // hasPermissionsVarargs.
                if (TextUtils.equals(item.permission, "android.permission.POST_NOTIFICATIONS")) {
                    granted = AppUtils.areNotificationsEnabled();
                } else {
                    granted = PermissionRequest.hasPermissionsVarargs(context, item.permission);
                }
                arrowView.setText(context.getString(granted ? R.string.permission_granted : R.string.permission_denied));
            }
        }

        /**
         * Draws the type 1 row: a switch tied to ClipboardUtils' read setting rather than to an
         * Android permission.
         */
        private static class ClipboardHolder extends BaseRecyclerHolder<PermissionSettingsInfo.PermissionItem> {
            private TextView titleView;
            private TextView descView1;   // 详细描述
            private TextView descView2;
            private CommonSlideButton slideButton;

            private PermissionSettingsInfo.PermissionItem item;

            ClipboardHolder(int layoutId, @NonNull ViewGroup parent, OnItemClickListener itemClickListener) {
                super(layoutId, parent, itemClickListener);
            }

            @Override
            public void findViews() {
                titleView = findViewById(R.id.tv_clipboard_title);
                descView1 = findViewById(R.id.tv_clipboard_desc1);
                descView2 = findViewById(R.id.tv_clipboard_desc2);
                slideButton = findViewById(R.id.slideButton);
            }

            /**
             * The item's isOpen field is written and the setting is saved only when a listener is
             * set. The listener is called before setReadEnabled.
             */
            @Override
            protected void bindListeners(@Nullable OnItemClickListener itemClickListener) {
                slideButton.setOnSlideListener((open) -> {
                    if (itemClickListener != null) {
                        // isOpen holds 0 when the switch is open and 1 when it is closed, the same
                        // coding bindData uses.
                        item.isOpen = !open ? 1 : 0;
                        itemClickListener.onItemClick(slideButton, getLayoutPosition(), item);
                        ClipboardUtils.setReadEnabled(open);
                    }
                });
            }

            @Override
            public void bindData(Context context, int position, PermissionSettingsInfo.PermissionItem item) {
                this.item = item;

                // Name and desc are set only when present. The row added in onCreate has neither,
                // so these views keep the text they already have.
                if (!TextUtils.isEmpty(item.name)) {
                    titleView.setText(item.name);
                }
                if (!TextUtils.isEmpty(item.desc)) {
                    descView1.setText(item.desc);
                }

                // The switch always shows the stored clipboard setting, not a value kept on the
                // item.
                boolean open = ClipboardUtils.isReadEnabled();
                slideButton.setOpen(open);

                item.isOpen = open ? 0 : 1;
            }
        }
    }
}
