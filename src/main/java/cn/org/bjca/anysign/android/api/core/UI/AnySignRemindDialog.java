/*
 * Shows a modal notice about the electronic signature service with two buttons, and builds its
 * layout in code. The constructor builds the view tree in buildLayout and installs it. In
 * landscape it also narrows the window to half the screen width. Agreeing dismisses the dialog and
 * passes the stored signId and signContent to SignAgreementLauncher, while declining only
 * dismisses it. Because the dialog is not cancelable, these two buttons are the only way to close
 * it.
 */
package cn.org.bjca.anysign.android.api.core.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.internal.SignAgreementLauncher;

/**
 * 电子签名服务告知对话框，用户同意后继续签名流程
 */
public class AnySignRemindDialog extends Dialog {
    private String title = "请认真阅读电子签名服务告知";
    private String content = "您同意采用电子签名的方式签订当前协议 ，并同意由您亲自或授权他人向示例信任服务机构申请电子签名认证证书，自愿遵守其电子认证业务规则。您保证提交的申请资料真实、准确、完整，愿意承担由于资料虚假失实而导致的一切后果。";
    private LinearLayout rootLayout;
    /**
     * Set in buildLayout according to the screen orientation, and 0 until then.
     */
    private int buttonWidth = 0;
    private int dialogMode = 0;
    private int signId;
    private String signContent;

    public AnySignRemindDialog(final Context context,int signId,String signContent) {
        super(context);
        this.signId = signId;
        this.signContent = signContent;

        // This must run before setContentView, because Android rejects window features that are
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        buildLayout(context);
        setContentView(rootLayout);
        if(isLandscape(context)){
            WindowManager.LayoutParams wl = getWindow().getAttributes();
            // Integer math halves the screen width, so a 1920 px wide screen gives a 960 px wide
            // dialog.
            wl.width = ConfigManager.getInstance(context).getScreenWidthPixals() * 1 / 2 ;
            getWindow().setAttributes(wl);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // The back key and taps outside the dialog do nothing, so the user must choose one of the
        // buttons.
        setCancelable(false);
    }

    private void buildLayout(final Context context) {
        rootLayout = new LinearLayout(context);
        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(tempParams);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        // The sides are padded by 1/15 of the screen width and the bottom by 1/20 of the screen
        // height. On a 1080x1920 screen that gives 72 px on each side and 96 px at the bottom.
        rootLayout.setPadding(ConfigManager.getInstance(context).getScreenWidthPixals() / 15, 0,
                ConfigManager.getInstance(context).getScreenWidthPixals() / 15,
                ConfigManager.getInstance(context).getScreenHeightPixals() / 20);

        TextView tvTitle = new TextView(context);
        LinearLayout.LayoutParams layoutParamTitle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamTitle.topMargin = ConfigManager.getInstance(context).dipToPixel(20);
        tvTitle.setLayoutParams(layoutParamTitle);
        tvTitle.setText(title);
        tvTitle.setTextSize(ConfigManager.getInstance(context).getFitPxSize(16));
        tvTitle.setTextColor(Color.parseColor("#333333"));

        // Fake bold thickens the strokes through the paint, without needing a bold typeface.
        tvTitle.getPaint().setFakeBoldText(true);

        TextView tvContent = new TextView(context);
        LinearLayout.LayoutParams layoutParamContent = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The notice text gets 1/20 of the screen height above and below it, which is 96 px each
        // on a 1920 px tall screen.
        layoutParamContent.setMargins(0, ConfigManager.getInstance(context).getScreenHeightPixals()/20, 0, ConfigManager.getInstance(context).getScreenHeightPixals()/20);
        tvContent.setLayoutParams(layoutParamContent);
        tvContent.setBackgroundColor(Color.rgb(245, 245, 245));
        tvContent.setPadding(20,20,20,20);
        tvContent.setText(content);
        tvContent.setTextColor(Color.rgb(149,149,149));

        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        // Each button takes 1/8 of the screen width in landscape and 1/4 in portrait. A 1080 px
        // wide portrait screen gives 270 px per button.
        if(isLandscape(context)){
            buttonWidth = ConfigManager.getInstance(context).getScreenWidthPixals() * 1 / 8;
        }else{
            buttonWidth = ConfigManager.getInstance(context).getScreenWidthPixals() * 1 / 4;
        }


        Button leBtn = new Button(context);
        LinearLayout.LayoutParams leBtnLayout = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
        // Each button gets an inner margin of 1/25 of the screen width. On a 1080 px screen that
        // is 43 px each, leaving a gap of 86 px between the buttons.
        int leftBtnMargin = ConfigManager.getInstance(context).getScreenWidthPixals() / 25;
        leBtnLayout.setMargins(0,0,leftBtnMargin,0);
        leBtn.setLayoutParams(leBtnLayout);
        leBtn.setBackgroundColor(Color.parseColor("#FF1744"));
        leBtn.setText("不同意");
        leBtn.setTextColor(Color.WHITE);

        Button riBtn = new Button(context);
        LinearLayout.LayoutParams riBtnLayout = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.WRAP_CONTENT);
        int rightBtnMargin = ConfigManager.getInstance(context).getScreenWidthPixals() / 25;
        riBtnLayout.setMargins(rightBtnMargin,0,0,0);
        riBtn.setLayoutParams(riBtnLayout);
        riBtn.setBackgroundColor(Color.parseColor("#2962FF"));
        riBtn.setText("同意并继续");
        riBtn.setTextColor(Color.WHITE);

        ll.addView(leBtn);
        ll.addView(riBtn);

        // The views stack vertically in this order: title, notice text, then the button row.
        rootLayout.addView(tvTitle);
        rootLayout.addView(tvContent);
        rootLayout.addView(ll);

        riBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the launcher is called with the id and content
                // given to the constructor.
                dismiss();
                SignAgreementLauncher.launch(context,signId,signContent);
            }
        });

        leBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private boolean isLandscape(Context context) {
        // Any orientation that is not landscape counts as portrait, including an undefined one.
        int ori = context.getResources().getConfiguration().orientation; //获取屏幕方向
        if(ori == Configuration.ORIENTATION_LANDSCAPE){
            return true;
        }else if(ori == Configuration.ORIENTATION_PORTRAIT){
            return false;
        }
        return false;
    }

}
