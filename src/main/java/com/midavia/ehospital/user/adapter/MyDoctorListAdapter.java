/*
 * Shows the user's doctors as rows of name, department and a round avatar.
 */
package com.midavia.ehospital.user.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.midavia.ehospital.data.model.home.HomeDoctorInfo;
import com.midavia.ehospital.user.R;

public class MyDoctorListAdapter extends BaseListAdapter<HomeDoctorInfo> {

    public MyDoctorListAdapter(Context context) {
        super(context, R.layout.item_my_doctor);
    }

    @Override
    protected void bind(Holder holder, HomeDoctorInfo item) {
        ((TextView) holder.get(R.id.item_doctor_name)).setText(item.getDoctorName());
        ((TextView) holder.get(R.id.item_doctor_dept)).setText(item.getDeptName());
        // Glide ties the request to the adapter's context, shows the placeholder until the icon
        // arrives and crops the bitmap to a circle; rebinding a recycled row starts a new load
        // into the same ImageView.
        Glide.with(context).load(item.getIcon()).placeholder(R.drawable.ic_image_placeholder)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into((ImageView) holder.get(R.id.item_doctor_icon));
    }
}
