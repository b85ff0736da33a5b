/*
 * Dialog that shows a QR code image loaded from the server. Both constructors record the screen
 * width. onCreate inflates the layout, binds its tags, sizes and centres the window from that
 * width, and then loads the image into the ewm view.
 */
package com.lorrazo.hkhd_account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtWebImageLoader;

public class QRCodeDialog extends Dialog {
    private Context context;
    /**
     * Screen width in pixels, read once when the dialog is built.
     */
    private int width;
    public QRCodeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
    }
    /**
     * This constructor sets width from the screen width, as the two-argument one does.
     */
    public QRCodeDialog(Context context) {
        super(context);
        this.context = context;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_qrcode,
                null);
        setContentView(view);
        // This cast requires the dialog to be created with an Activity as its context.
        CtActEnvHelper.createCtTagUIEx((Activity)context,view,null,null);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is 200 pixels narrower than the screen and as tall as the screen is wide. On
        // a 1080-pixel-wide screen that gives 880×1080.
        lp.width = width - 200; // 宽度
        lp.height = width; // 高度
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);

        ImageView ewm = (ImageView)findViewById(R.id.ewm);
        // The image always comes from the fixed path jsp/app/ewm.png under the current server URL.
        String ewm_url = UserApp.getBaServerUrl()+"jsp/app/ewm.png";
        CtWebImageLoader.loadImageUrlToView(context,ewm,ewm_url);
    }
}
