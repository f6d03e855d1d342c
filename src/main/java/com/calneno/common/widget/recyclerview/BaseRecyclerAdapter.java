/*
 * Single-type adapter that keeps its own copy of the data. Subclasses create BaseRecyclerHolder
 * instances in onCreateViewHolder, and onBindViewHolder hands each one the item at its position.
 * Holders inflate their layout in the constructor and then run findViews and bindListeners, so
 * views are found before listeners are attached.
 */
package com.calneno.common.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类：子类创建 BaseRecyclerHolder，数据由 bindData 绑定
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 条目点击回调，objects 为 holder 附带的数据（如当前条目）
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position, Object... objects);
    }

    protected final Context context;
    protected OnItemClickListener listener;
    /**
     * An owned copy: changing the list passed to setData afterwards does not reach the adapter.
     */
    private final List<T> data = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * 在 onCreateViewHolder 之前设置，holder 创建时拿到 listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(@Nullable List<T> list) {
        // A null list leaves the adapter empty.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        // Every call refreshes all rows; there is no diffing.
        notifyDataSetChanged();
    }

    @Nullable
    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders not derived from BaseRecyclerHolder are left unbound.
        if (holder instanceof BaseRecyclerHolder) {
            ((BaseRecyclerHolder<T>) holder).bindData(context, position, getItem(position));
        }
    }

    /**
     * ViewHolder 基类：构造时加载布局，依次调用 findViews、bindListeners
     */
    public abstract static class BaseRecyclerHolder<T> extends RecyclerView.ViewHolder {

        public BaseRecyclerHolder(int layoutId, @NonNull ViewGroup parent, @Nullable OnItemClickListener listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
            // These run inside the superclass constructor, before the subclass's field
            // initializers. Subclass fields filled here must not have explicit initializers, or
            // those would overwrite them.
            findViews();
            bindListeners(listener);
        }

        public abstract void findViews();

        protected void bindListeners(@Nullable OnItemClickListener listener) {
        }

        public abstract void bindData(Context context, int position, T item);

        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }
    }
}
