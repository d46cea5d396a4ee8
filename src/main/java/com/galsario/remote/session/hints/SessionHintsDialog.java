/*
 * A full-screen dialog that hosts a SessionHintsPager. The constructor builds the pager through
 * createContent, which subclasses override to supply another pager type, and the context must be
 * an Activity because it is cast for setOwnerActivity. onCreate installs the pager's view, which
 * triggers onContentChanged and so the pager's setupOnce. dismiss resets the page before closing,
 * while restoreState and refreshPages hand the bundle and orientation changes to the pager.
 */
package com.galsario.remote.session.hints;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionHintsDialog extends Dialog {
    private final static Logger logger = LoggerFactory.getLogger("ST-View");
    protected SessionHintsPager content;

    public SessionHintsDialog(final Context context, final boolean win8Supported) {
        super(context, R.style.ViewPagerFullScreenDialog);
        this.setOwnerActivity((Activity) context);
        createContent(win8Supported);
    }

    protected void createContent(final boolean win8Supported) {
        content = new HintsDialogContent(SessionHintsDialog.this, getContext(), win8Supported);
        content.setDialog(this);
    }

    @Override
    public void dismiss() {
        content.resetPage();
        super.dismiss();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        content.setupOnce();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(content.createView());
    }

    public void restoreState(final Bundle bundle) {
        content.restoreState(bundle);
    }

    public void refreshPages() {
        this.content.handleOrientationChange();
    }
}
