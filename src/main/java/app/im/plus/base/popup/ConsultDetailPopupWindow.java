/*
 * Builds a full-width popup whose content is an inflated layout showing the consult's description;
 * it takes focus and closes when touched outside.
 */
package app.im.plus.base.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midavia.ehospital.data.model.chat.ConsultDetailsInfo;
import com.midavia.ehospital.hospital_im_plus.R;

/**
 * 病情描述下拉窗口，点窗口外关闭。
 */
public class ConsultDetailPopupWindow extends PopupWindow {

    /**
     * info must be non-null; its description is read once here, so later changes to info do not
     * reach the popup.
     */
    public ConsultDetailPopupWindow(Context context, ConsultDetailsInfo info) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.nim_consult_detail_popup, null);
        ((TextView) view.findViewById(R.id.consult_detail_description)).setText(info.getDescription());
        setContentView(view);
        // Full width with wrapped height lets the layout decide how tall the description area is.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
