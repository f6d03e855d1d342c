/*
 * Shows one photo bucket as a four-column grid. The factory methods put bucketId and need_camera
 * into the arguments and pass the listener, selected list, maxCount and offset through setters.
 * onCreateView starts LoadPhotosTask on ThreadPool, which queries the bucket in the background
 * and, if asked, prepends a camera item. It then builds the adapter on the UI thread and attaches
 * it to recyclerView. A failed or null query finishes the hosting activity.
 */
package com.draravan.m.feature.imageviewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draravan.m.lib.R;
import com.draravan.m.view.PhotoPicker.PhotoLoader;
import com.calneno.common.tool.image.ThreadPool;

import java.util.List;

public class AllPhotoFragment extends Fragment {

    private AllPhotoAdapter adapter;
    private List<PhotoLoader.PhotoItem> items;
    private int offset = 0;
    private List<String> selected;
    /**
     * The default limit, which newInstance also passes explicitly.
     */
    private int maxCount = 9;
    private AllPhotoAdapter.OnPhotoActionListener listener;

    RecyclerView recyclerView;

    /**
     * No camera tile, a limit of 9 and an offset of 0.
     */
    public static AllPhotoFragment newInstance(AllPhotoAdapter.OnPhotoActionListener listener, String bucketId, List<String> selected) {
        return newInstanceWithOffset(listener, bucketId,  selected, 9, 0);
    }

    public static AllPhotoFragment newInstanceWithOffset(AllPhotoAdapter.OnPhotoActionListener listener,
                                                         String bucketId, List<String> selected,
                                                         int maxCount, int offset) {
        return newInstanceFull(listener, bucketId,  selected, maxCount, offset, false);
    }

    public static AllPhotoFragment newInstanceFull(AllPhotoAdapter.OnPhotoActionListener listener,
                                                         String bucketId, List<String> selected,
                                                         int maxCount, int offset, boolean needCamera) {
        Bundle bundle = new Bundle();
        bundle.putString("bucketId", bucketId);
        bundle.putBoolean("need_camera", needCamera);
        AllPhotoFragment fragment = new AllPhotoFragment();
        fragment.setListener(listener);
        fragment.setSelected(selected);
        fragment.setMaxCount(maxCount);
        fragment.setOffset(offset);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);

        // The adapter is attached in a runnable posted to the main thread, which runs after
        // onViewCreated has assigned recyclerView.
        ThreadPool.getExecutor().execute(new LoadPhotosTask(this));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Kept until destroy: a view created again from the back stack builds its adapter with it.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.camera_rv);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSelected(List<String> selected) {
        this.selected = selected;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setListener(AllPhotoAdapter.OnPhotoActionListener listener) {
        this.listener = listener;
    }

    /**
     * 在后台加载相册图片，完成后在主线程设置列表
     */
    static class LoadPhotosTask implements Runnable {

        final AllPhotoFragment fragment;
        LoadPhotosTask(AllPhotoFragment fragment) {
            this.fragment = fragment;
        }
        @Override
        public void run() {
            Bundle args = fragment.getArguments();
            try {
                // A thrown exception and a null result are handled the same way below.
                fragment.items = PhotoLoader.queryBucket(fragment.getActivity(), args.getString("bucketId"));
            } catch (Exception ex) {
                fragment.items = null;
            }
            if (null == fragment.items) {
                // A fragment already detached has no activity left to finish.
                Activity activity = fragment.getActivity();
                if (null != activity) {
                    activity.runOnUiThread(activity::finish);
                }
                return;
            }
            // The camera placeholder goes in at index 0 with itemType 1, which the adapter draws
            // as the camera tile.
            if (args.getBoolean("need_camera", false)) {
                PhotoLoader.PhotoItem cameraItem = new PhotoLoader.PhotoItem();
                cameraItem.itemType = 1;
                fragment.items.add(0,cameraItem);
            }
            // The activity may have been destroyed while the query ran; stop without touching any
            // views.
            if (null == fragment.getActivity() || fragment.getActivity().isDestroyed()) {
                return;
            }
            fragment.getActivity().runOnUiThread(() -> {
                // Both branches give the same adapter when offset is 0; a negative offset takes
                // the second branch and ends up as 0.
                if (fragment.offset > 0) {
                    fragment.adapter = new AllPhotoAdapter(
                            fragment.getActivity(), fragment.items, fragment.selected,fragment.maxCount, fragment.offset);
                } else {
                    fragment.adapter = new AllPhotoAdapter(
                            fragment.getActivity(), fragment.items, fragment.selected,fragment.maxCount);
                }
                // The listener is copied into the adapter once here, so a later setListener on the
                // fragment does not reach an adapter that already exists.
                fragment.adapter.setListener(fragment.listener);
                RecyclerView.LayoutManager lm = new GridLayoutManager(fragment.getActivity(), 4);
                fragment.recyclerView.setLayoutManager(lm);
                fragment.recyclerView.setAdapter(fragment.adapter);
            });
        }
    }
}
