/*
 * Multi-type adapter that picks a holder class by each item's runtime type. register stores a
 * holder class, and the data class taken from its generic superclass, at the same index.
 * getItemViewType returns the index of the first data class the item is an instance of, and
 * onCreateViewHolder builds that holder reflectively through its ViewGroup constructor. Binding
 * stores the item in holder.data before onBind, which is how the click listener reaches the item.
 */
package com.calneno.common.widget.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 多类型适配器：register 登记 TalentHolder 子类，每条数据交给数据类型匹配的 holder。
 * holder 子类需有 public 构造方法 (ViewGroup parent)
 */
public class TalentSupportAdapter extends RecyclerView.Adapter<TalentSupportAdapter.TalentHolder<?>> {

    /**
     * 条目点击回调，holder.data 为该条数据
     */
    public interface OnItemClickListener {
        void onItemClick(View view, TalentHolder<?> holder);
    }

    /**
     * ViewHolder 基类
     */
    public abstract static class TalentHolder<T> extends RecyclerView.ViewHolder {
        /** 当前绑定的数据 */
        public T data;

        public TalentHolder(@NonNull ViewGroup parent, @LayoutRes int layoutId) {
            super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        }

        public abstract void onBind(T data);
    }

    /**
     * Parallel to dataClasses: the same index holds a holder and its data class, and that index is
     * the view type.
     */
    private final List<Class<? extends TalentHolder<?>>> holderClasses = new ArrayList<>();
    private final List<Class<?>> dataClasses = new ArrayList<>();
    private final List<Object> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * 登记 holder 类型，数据类型取自其泛型参数
     */
    @SuppressWarnings("unchecked")
    public void register(Class<? extends TalentHolder> holderClass) {
        holderClasses.add((Class<? extends TalentHolder<?>>) holderClass);
        dataClasses.add(dataClassOf(holderClass));
        // Registering changes the view type mapping, so all rows are rebound.
        notifyDataSetChanged();
    }

    public void setData(List<?> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        // The first match wins, so more specific data types must be registered before their
        // supertypes. For example, a holder for Object registered first would capture every item.
        for (int i = 0; i < dataClasses.size(); i++) {
            if (dataClasses.get(i).isInstance(item)) {
                return i;
            }
        }
        // Items matching no data class fall back to type 0, the first registered holder.
        return 0;
    }

    @NonNull
    @Override
    public TalentHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            // getConstructor finds only public constructors with exactly this signature, so a
            // non-static inner holder class cannot be created here.
            TalentHolder<?> holder = holderClasses.get(viewType).getConstructor(ViewGroup.class).newInstance(parent);
            holder.itemView.setOnClickListener(v -> {
                // The position is NO_POSITION while the item is being removed; clicks in that
                // state are dropped.
                if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, holder);
                }
            });
            return holder;
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + holderClasses.get(viewType), e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull TalentHolder<?> holder, int position) {
        TalentHolder<Object> h = (TalentHolder<Object>) holder;
        h.data = data.get(position);
        h.onBind(h.data);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private static Class<?> dataClassOf(Class<?> holderClass) {
        // Walks up the superclasses until one is declared as TalentHolder<X>. For example, A
        // extends TalentHolder<String> gives String, and B extends A also gives String through A.
        // A generic argument such as List<String> is not a Class, so the walk ends at TalentHolder
        // and Object is returned.
        for (Class<?> c = holderClass; c != null && c != TalentHolder.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType
                    && ((ParameterizedType) type).getRawType() == TalentHolder.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
        }
        // Object matches every item, so such a holder accepts all data.
        return Object.class;
    }
}
