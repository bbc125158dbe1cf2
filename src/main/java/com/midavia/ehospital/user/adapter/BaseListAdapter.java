/*
 * RecyclerView adapter base for lists that use one row layout. It holds the items, inflates the
 * layout for each row, calls the subclass's bind and routes row clicks through onItemClick. Holder
 * caches view lookups by id.
 */
package com.midavia.ehospital.user.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.midavia.ehospital.common.core.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of one row layout, with the clear/addAll/item-click members the screens call.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseListAdapter.Holder> {

    protected final Context context;
    private final int layoutId;
    private final List<T> data = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    protected BaseListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * clear and addAll do not notify the RecyclerView; callers that change data after attaching
     * must notify it themselves.
     */
    public void clear() {
        data.clear();
    }

    public void addAll(List<T> list) {
        // A null list is ignored.
        if (list != null) {
            data.addAll(list);
        }
    }

    public List<T> getData() {
        // This is the live list, not a copy, so edits through it change the adapter's data.
        return data;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new Holder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = data.get(position);
        bind(holder, item);
        // The position is read at click time, so it tracks moves since binding, while item is the
        // one that was bound.
        holder.itemView.setOnClickListener(v -> onItemClick(item, v, holder.getAdapterPosition()));
    }

    protected abstract void bind(Holder holder, T item);

    /**
     * Subclasses may override this to route clicks themselves; without a listener, the default
     * does nothing.
     */
    protected void onItemClick(T item, View view, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(item, view, position);
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        Holder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V get(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
