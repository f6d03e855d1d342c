/*
 * Shows the album list. onCreateView inflates a RecyclerView and runs an AlbumLoader on the
 * ThreadPool executor. The loader fills albums and adapter through the static accessors and
 * attaches the adapter on the UI thread. The listener given to newInstance is handed to the
 * adapter built for each view and is cleared in onDestroy.
 */
package com.draravan.m.feature.imageviewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draravan.m.lib.R;
import com.draravan.m.model.Album;
import com.calneno.common.tool.image.ThreadPool;

import java.util.List;

public class FolderPhotoFragment
  extends Fragment
{
  /**
   * Package-visible so that AlbumLoader can set its layout manager and adapter.
   */
  RecyclerView recyclerView;
  /**
   * Null until AlbumLoader runs; it is written on the worker thread and read on the UI thread.
   */
  private List<Album> albums;
  private FolderPhotoAdapter adapter;
  private FolderPhotoAdapter.FolderSelectListener listener;
  
  public FolderPhotoFragment() {}
  
  // Accessors used by AlbumLoader
  static List<Album> getAlbums(FolderPhotoFragment fragment) {
    return fragment.albums;
  }
  
  static FolderPhotoAdapter getAdapter(FolderPhotoFragment fragment) {
    return fragment.adapter;
  }
  
  static FolderPhotoAdapter.FolderSelectListener getListener(FolderPhotoFragment fragment) {
    return fragment.listener;
  }
  
  static void setAlbums(FolderPhotoFragment fragment, List<Album> albums) {
    fragment.albums = albums;
  }
  
  static void setAdapter(FolderPhotoFragment fragment, FolderPhotoAdapter adapter) {
    fragment.adapter = adapter;
  }
  
  /**
   * The listener is held only in the field, so newInstance or setListener is the way a fragment
   * gets one.
   */
  public static FolderPhotoFragment newInstance(FolderPhotoAdapter.FolderSelectListener listener)
  {
    FolderPhotoFragment fragment = new FolderPhotoFragment();
    fragment.setListener(listener);
    return fragment;
  }
  
  public void setListener(FolderPhotoAdapter.FolderSelectListener listener)
  {
    this.listener = listener;
  }
  

  @Override
  @androidx.annotation.Nullable
  public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_camera, container, false);
    this.recyclerView = ((RecyclerView)view.findViewById(R.id.camera_rv));
    // Each view creation starts a new load, so a view rebuilt from the back stack reloads the
    // albums.
    ThreadPool.getExecutor().execute(new AlbumLoader(this));
    return view;
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Clearing the listener drops the reference to the activity. It is kept until destroy, so a
    // view created again from the back stack gets it; an adapter built after this gets none.
    this.listener = null;
  }
}
