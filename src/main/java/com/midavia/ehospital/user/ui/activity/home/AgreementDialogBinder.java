/*
 * Binds the agreement-update dialog: it picks the service agreement or the privacy policy from the
 * server response, renders the HTML body with clickable links and wires the two buttons. Agreeing
 * hands the dialog and serviceType to HomeActivity.confirmAgreement, which makes the server call;
 * declining dismisses the dialog and finishes HomeActivity.
 */
package com.midavia.ehospital.user.ui.activity.home;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.kongzue.dialog.v3.CustomDialog;
import com.midavia.ehospital.data.model.me.AgreementServiceResponse;
import com.midavia.ehospital.data.model.me.ServiceAgreementUpdateResponse;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.ui.activity.me.UserAgreementActivity;
import com.ruffian.library.widget.RTextView;

import java.util.List;

import me.wcy.htmltext.HtmlText;
import me.wcy.htmltext.OnTagClickListener;

/**
 * The view of the agreement-update dialog: shows the changed service agreement or privacy policy;
 * agreeing confirms it with the server, declining leaves the app.
 */
class AgreementDialogBinder implements CustomDialog.OnBindView {

    private final HomeActivity activity;
    /**
     * true selects getuServiceAgreement from data, false selects getuPrivacyPolicy.
     */
    private final boolean isServiceAgreement;
    private final ServiceAgreementUpdateResponse data;
    /**
     * Passed unchanged to confirmAgreement when the user agrees.
     */
    private final String serviceType;

    AgreementDialogBinder(HomeActivity activity, boolean isServiceAgreement,
                          ServiceAgreementUpdateResponse data, String serviceType) {
        this.activity = activity;
        this.isServiceAgreement = isServiceAgreement;
        this.data = data;
        this.serviceType = serviceType;
    }

    @Override
    public void onBind(final CustomDialog dialog, View rootView) {
        AgreementServiceResponse agreement = isServiceAgreement
                ? data.getuServiceAgreement() : data.getuPrivacyPolicy();
        TextView title = rootView.findViewById(R.id.first_agreement_dialog_title);
        TextView content = rootView.findViewById(R.id.first_agreement_dialog_content);
        title.setText(agreement.getServiceName());
        // Links in a TextView respond to taps only with LinkMovementMethod set; without it
        // onLinkClick below would never fire.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        HtmlText.from(agreement.getServiceAgreement())
                .setOnTagClickListener(new OnTagClickListener() {
                    // Image taps inside the agreement do nothing.
                    @Override
                    public void onImageClick(Context context, List<String> imageUrlList, int position) {
                    }

                    @Override
                    public void onLinkClick(Context context, String url) {
                        // A link inside the agreement opens its url in UserAgreementActivity,
                        // started from HomeActivity.
                        UserAgreementActivity.startActivity(activity, url, true);
                    }
                }).into(content);
        RTextView okButton = rootView.findViewById(R.id.first_agreement_dialog_ok);
        RTextView notButton = rootView.findViewById(R.id.first_agreement_dialog_not);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.confirmAgreement(dialog, serviceType);
            }
        });
        notButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining never calls the server: the dialog closes first, then HomeActivity
                // finishes.
                dialog.doDismiss();
                activity.finish();
            }
        });
    }
}
