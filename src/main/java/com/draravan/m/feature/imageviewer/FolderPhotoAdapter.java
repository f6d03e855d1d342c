/*
 * Shows photo albums as rows, each with a cover image loaded by Glide and a name, and reports a
 * tapped row's id and name to a FolderSelectListener. The album list is kept by reference as
 * given, and rows are inflated from item_folder_photo.
 */
package com.draravan.m.feature.imageviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draravan.m.lib.R;
import com.draravan.m.model.Album;

import java.io.Serializable;
import java.util.List;

public class FolderPhotoAdapter
  extends RecyclerView.Adapter<FolderPhotoAdapter.ViewHolder>
{
  private List<Album> albums;
  private Context context;
  private FolderSelectListener listener;
  
  public FolderPhotoAdapter(Context context, List<Album> albums) {
    this.context = context;
    this.albums = albums;
  }
  
  static FolderSelectListener getListener(FolderPhotoAdapter adapter) {
    return adapter.listener;
  }
  
  @Override
  public void onBindViewHolder(ViewHolder holder, int position)
  {
	// id and name are final so the click handler captures this row's values.
	final String id = this.albums.get(position).getId();
    String coverPath = this.albums.get(position).getCoverPath();
    final String name = this.albums.get(position).getName();
    com.bumptech.glide.Glide.with(this.context).load(coverPath)
      .into(holder.cover);
    holder.nameView.setText(name);
    holder.itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        // A tap with no listener set is ignored.
        if (FolderPhotoAdapter.getListener(FolderPhotoAdapter.this) != null)
        {
          FolderPhotoAdapter.getListener(FolderPhotoAdapter.this).onFolderSelected(id, name);
        }
      }
    });
  }
  
  @Override
  @NonNull
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    View view = LayoutInflater.from(this.context).inflate(R.layout.item_folder_photo, parent, false);
    return new ViewHolder(view);
  }
  
  /**
   * Clicks read the listener when they happen, so rows bound earlier also use a listener set
   * later.
   */
  public void setListener(FolderSelectListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public int getItemCount()
  {
    // albums must not be null, since its size is read directly.
    return this.albums.size();
  }
  
  static class ViewHolder
    extends RecyclerView.ViewHolder
  {
    ImageView cover;
    TextView nameView;
    
    public ViewHolder(View view)
    {
      super(view);
      this.cover = ((ImageView)view.findViewById(R.id.photo));
      this.nameView = ((TextView)view.findViewById(R.id.folder_name));
    }
  }
  
  /**
   * Extends Serializable; ChoosePhotoActivity implements it and passes itself to
   * FolderPhotoFragment.
   */
  public abstract interface FolderSelectListener extends Serializable
  {
    public abstract void onFolderSelected(String bucketId, String bucketName);
  }
}
